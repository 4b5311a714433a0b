/*
 * Turns a login response into a Bundle for the game's BMLoginCallbackListener. Only a non-null
 * BaseEntity with status 256 whose content is a BmNewInfoEntity gets through; any other response
 * to this method returns after at most a log line, without calling the listener.
 */
package joke.plugin;

import android.os.Bundle;
import android.util.Log;

import com.torvenix.bamenshenqi.hostandpluginnews.SDKCallBackListener;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BaseEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BmNewInfoEntity;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMLoginCallbackListener;

public class LoginInfoCallback implements SDKCallBackListener {
    /**
     * May be null, in which case no bundle is built and nothing is reported.
     */
    public final BMLoginCallbackListener loginListener;

    public LoginInfoCallback(BMApi bmApi, BMLoginCallbackListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onSccueess(Object data) {
        BaseEntity baseEntity = (BaseEntity) data;
        if (baseEntity != null) {
            Log.i("com.torvenix.bm","login280:" + baseEntity.getStatus());
            if (baseEntity.getStatus() == 256) {
                Object content = baseEntity.getContent();
                // The instanceof test also rejects a null content.
                if (content instanceof BmNewInfoEntity) {
                    BmNewInfoEntity info = (BmNewInfoEntity) content;

                    String bmCode = info.getBmCode();
                    int uid = info.getUuid();
                    boolean isAuth = info.isAuth();
                    String birthday = info.getBirthday();
                    if (loginListener != null) {
                       Log.i("com.torvenix.bm","openBmLoginDialog:" + uid + "&&" + isAuth + "&&" + birthday);
                        // Two of the keys carry a package-style prefix and two are bare, so a
                        // listener reading this bundle must use exactly these strings.
                        Bundle bundle = new Bundle();
                        bundle.putString("com.torvenix.sdk.code", bmCode);
                        bundle.putBoolean("isAuthenticated", isAuth);
                        bundle.putInt("com.torvenix.sdk.UID", uid);
                        bundle.putString("birthday", birthday);
                        loginListener.onLoginSuccess(bundle);
                    }

                }
            }
        }
    }
}
