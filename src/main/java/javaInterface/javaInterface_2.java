package javaInterface;

import com.jalviro.bby.MyApplication;
import com.jalviro.bby.T_Protocol;
import com.jalviro.bby.T_RuntimeManager;

public final class javaInterface_2 {

    public static void getusermsg(int type, String msg){//type==0消息 type==1退出
        if (T_RuntimeManager.isCommonInitial) {
            if (type == 0) {
                T_RuntimeManager.receptNewMessage(msg);
            }else if (type == 1) {
                T_Protocol.userExit();
                T_RuntimeManager.clearCache();
                MyApplication.getInstance().backLoginActivity("logelsewhere");
            }
        }
    }

    public static void autologGetUnreadMsg(){
        T_RuntimeManager.getUnReadMsg();
    }

}
