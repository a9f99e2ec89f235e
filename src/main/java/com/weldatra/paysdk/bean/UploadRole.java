/*
 * Carries a game role's server and role details, given once at construction, and sends them
 * through UploadRoleProcess when upload() is called. The upload is sent only if
 * PersonalCenterModel holds a logged-in account. The reply reaches mHandler, which turns result
 * codes 7, 102 and 103 into a prefixed message. That message goes both to the optional
 * UploadRoleCallBack and to the Unity callback bridge in MCApiFactory.
 */
package com.weldatra.paysdk.bean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldatra.open.MCApiFactory;
import com.weldatra.open.UploadRoleCallBack;
import com.weldatra.paysdk.http.process.UploadRoleProcess;
import com.weldatra.paysdk.utils.MCLog;

public class UploadRole {
    public static final String TAG = "UploadRole";
    String serverId;//服务器id
    String serverName;//服务器名称
    String roleId;//角色游戏内唯一id
    String roleName;//角色名称
    String roleVip;//角色vip等级
    String roleLevel;//角色等级
    UploadRoleCallBack roleCallBack;//角色上传结果回调

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this UploadRole,
     * so that thread must have one.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each known code puts its own prefix before msg.obj's text, and the same string goes
            // to the callback and to Unity. Any other code is ignored.
            switch (msg.what) {
                case 7:
                    if (getRoleCallBack() != null) {
                        getRoleCallBack().onUploadComplete("上传角色信息" + msg.obj.toString());
                    }
                    MCApiFactory.getInstance().sendUnityCallbackInfo("上传角色信息" + msg.obj.toString());
                    break;
                case 102:
                    if (getRoleCallBack() != null){
                        getRoleCallBack().onUploadComplete("上传成功" + msg.obj.toString());
                    }
                    MCApiFactory.getInstance().sendUnityCallbackInfo("上传成功" + msg.obj.toString());
                    break;
                case 103:
                    if (getRoleCallBack() != null){
                        getRoleCallBack().onUploadComplete("上传失败" + msg.obj.toString());
                    }
                    MCApiFactory.getInstance().sendUnityCallbackInfo("上传失败" + msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * @param serverId   服务器id
     * @param serverName 服务器名称
     * @param roleId     角色游戏内唯一id
     * @param roleName   角色名称
     * @param roleVip    角色vip等级
     * @param roleLevel  角色等级
     * @param roleCallBack 角色上传结果回调
     */
    public UploadRole(String serverId, String serverName, String roleId, String roleName, String roleVip, String
            roleLevel, UploadRoleCallBack roleCallBack) {
        // A null serverName is only logged; the object is still built with it.
        if (serverName == null) {
            MCLog.e(TAG, "fun#uploadRole userId、roleLevel、serverName must be not null\n" + "serverName\t" +
                    serverName + "\n" + "roleName\t" + roleName + "\n" + "roleLevel\t" + roleLevel);
        }
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleVip = roleVip;
        this.roleLevel = roleLevel;
        this.roleCallBack = roleCallBack;
    }

    public void upload() {
        // A missing channelAndGame or an empty account name only logs a warning and returns, so no
        // callback fires.
        if (PersonalCenterModel.getInstance().channelAndGame == null ||
                TextUtils.isEmpty(PersonalCenterModel.getInstance().channelAndGame.getAccount())) {
            MCLog.w(TAG, "请登录");
            return;
        }
        UploadRoleProcess uploadRoleProcess = new UploadRoleProcess();
        uploadRoleProcess.setServerId(serverId);
        uploadRoleProcess.setServerName(serverName);
        uploadRoleProcess.setRoleId(roleId);
        uploadRoleProcess.setRoleName(roleName);
        uploadRoleProcess.setRoleVip(roleVip);
        uploadRoleProcess.setRoleLevel(roleLevel);

        uploadRoleProcess.post(mHandler);
    }

    /**
     * Returns the stored callback unchanged, which may be null.
     */
    private UploadRoleCallBack getRoleCallBack() {
        if (roleCallBack != null){
            return roleCallBack;
        }
        return null;
    }
}
