package co.calvirio.drivesafe;

/**
 * JNI front of the ChatScript engine in libChatScript. initSystem loads the bot from the folder
 * that the app unzips from assets/ChatScript.zip; performChat writes the reply to a message into
 * the given buffer as NUL-terminated UTF-8.
 */
public class ChatScriptWrapper {

    static {
        System.loadLibrary("ChatScript");
    }

    public native int initSystem(int argc, String[] argv, String unchangedPath, String readablePath,
                                 String writablePath);

    public native void performChat(String user, String bot, String message, String ip, byte[] response);
}
