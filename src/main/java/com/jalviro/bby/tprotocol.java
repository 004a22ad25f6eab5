/*
 * Java side of a native library named tprotocol: the class loads it when first initialized, and
 * each call is forwarded to a JNI method. Most methods are bare native declarations. Three Java
 * wrappers, for password login and the two SMS login steps, first copy the user name (and
 * password) into fixed 32-byte UTF-8 buffers. They then call a native overload of the same name
 * that takes byte arrays. Results come back from native code as int codes, strings or a byte
 * array.
 */
package com.jalviro.bby;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class tprotocol {
	    static {
	        // Runs once, before any method of this class is used; if the library cannot be found,
	        // System.loadLibrary throws UnsatisfiedLinkError and class initialization fails, so no
	        // method here can be called.
	        System.loadLibrary("tprotocol");
	    }
	     
	    public native static void initial();
	     
	    public native static void clearlogininfo();
	    
        /**
         * The name and password go in as 32-byte UTF-8 buffers. Shorter values are padded with
         * zero bytes. A value of exactly 32 bytes has no trailing zero. A value over 32 bytes
         * does not fit: its buffer, and any after it, stays empty and the platform refuses the
         * login. A null argument throws NullPointerException.
         */
        public static int login(String userName,String pwd) {
        byte[] b_name = new byte[32];
        byte[] b_pwd = new byte[32];
        int ret;
        try {
                // UTF-8 is a charset every Java platform must support, so the
                // UnsupportedEncodingException branch is not reached; an over-long value making
                // arraycopy throw is the failure path that matters.
                byte[] tmp1 = userName.getBytes("UTF-8");
                byte[] tmp2 = pwd.getBytes("UTF-8");
                System.arraycopy(tmp1, 0, b_name, 0, tmp1.length);
                System.arraycopy(tmp2, 0, b_pwd, 0, tmp2.length);
        } catch ( UnsupportedEncodingException e) {
                e.printStackTrace();      
        } catch ( ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();      
        }       
        // Resolves to the private native overload because the arguments are byte arrays; the
        // native code gets whatever the buffers hold, even after a caught exception.
        ret=tprotocol.login(b_name, b_pwd);
        // The log tag is the literal text "login ret:%d" and the message is ret as a string; no
        // formatting takes place.
        Log.e("login ret:%d",String.valueOf(ret));
        return ret;
	    }   
        
        /**
         * Private, so Java callers reach it only through the String wrapper above, which fixes the
         * buffer size at 32.
         */
        private native static int login(byte[] userName, byte[] pwd);
         
        public native static String getuserinfo();    

        public native static String getusercloudinfo();    
        
        public native static int getCurrentUserID();
        
        public native static String getCurrentUserPwd();
        
        public native static String getCurrentUserToken();
        
        /**
         * Same padding as login: a UTF-8 name of up to 32 bytes is copied into a zero-filled
         * 32-byte buffer, so an 11-byte phone number leaves 21 trailing zeros. A longer name is
         * caught and the buffer is passed on still all zeros, and a null name throws
         * NullPointerException.
         */
        public static int loginbysms(String userName) {
                byte[] b_name = new byte[32];
                int ret;
                try {
                        byte[] tmp1 = userName.getBytes("UTF-8");
                        System.arraycopy(tmp1, 0, b_name, 0, tmp1.length);
                        
                } catch ( UnsupportedEncodingException e) {
                        e.printStackTrace();      
                } catch ( ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();      
                } 
                ret=tprotocol.loginbysms(b_name);
                return ret;
        }
                 
        /**
         * Public, unlike the login overload, so callers may pass their own byte array and skip the
         * 32-byte padding.
         */
        public native static int loginbysms(byte[] userName);
                
        public static int loginbysmsvalidate(String userName,String authcode) {
                byte[] b_name = new byte[32];
                int ret;   
                try {
                        byte[] tmp1 = userName.getBytes("UTF-8");
                        System.arraycopy(tmp1, 0, b_name, 0, tmp1.length);
                        
                } catch ( UnsupportedEncodingException e) {
                        e.printStackTrace();      
                } catch ( ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();      
                } 
                // Only the name is converted; authcode reaches native code as an unchanged Java
                // String.
                ret=tprotocol.loginbysmsvalidate(b_name,authcode);
                return ret;
	    }    

        public native static int loginbysmsvalidate(byte[] userName,String authcode);
        
        public native static int logout();  
        
        public native static int changepassword(int UserId, String oldPwd, String newPwd);  
        
        public native static void getimei(Context context);  
        
        public native static int isLoginActive();  
         
        public native static int modifyuserinfo(int type,String modifyvalue);     
     
        public native static String getcloudappdetails(int AppId);  
        
        public native static String getmycloudappinfo(int orgid,int type,String lastdate,int arg);
        
		public native static String getfinanceinfo(int userId,int appId,int packid, String oldPwd,String newPwd,int statues);  
        
        public native static String getunreadmsg(int converid);        
         
        public native static int setreadmsg(String msgids);   
         
        public native static int cloudappoperate(int AppId,int arg); 
         
        public native static int setcloudappnodisturb(int AppId,int arg);
         
        public native static int setcloudappring(int AppId,String ringname); 
        
        public native static String cloudappsubmitview(int AppId,String viewname,String bufferdata);
        
        public native static String cloudapploadview(int AppId,String viewname);
        
        public native static int mainbutton(int AppId,String bufferdata);
                
        /**
         * Error info for an app id comes back as raw bytes, with no charset decoding on this side.
         */
        public native static byte[] geterr(int AppId);
        
        public native static int emailverify(String email,String error);
        
        public native static int mobileverify(int userId,String mobileName,String mobileToken,String mobilePassword);
        
        public native static int mobileregister(String mobileName,String mobileToken,String mobilePassword);
        
        public native static int mobileregisterValidate(String mobileName,String mobileToken,String mobilePassword);
        
        public native static String MD5(String input) ; 
         
        /** 判断是否为离线错误 */
       public native static int isNeedTryAgain(int err);
       
}
