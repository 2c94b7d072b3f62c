package co.calvirio.drivesafe.utils;

public class StringUtils {
	public static boolean isEmpty(String str){
		// The null test comes first, so length() is never called on null.
		boolean emptyStr = str==null || str == "" || str.length()==0;
		CommonMethods.writeLog("StringUtils", "isEmpty "+emptyStr);
		return emptyStr;
	}

	/***
	 * Checks whether the text has a space followed by a non-space character
	 * @param text
	 * @return
	 */
	public static boolean containsSpace(String text){
		char[] in = text.toCharArray();
		boolean returnValue = false;
		// "a b", "a  b" and " a" return true; "a " and "   " return false.
		for(int i =0;i<in.length;i++){
			if(in[i] == ' ' && i + 1 < in.length && in[i+1] != ' '){
				returnValue = true;
			}
		}
		CommonMethods.writeLog("StringUtils", "returnValue "+returnValue);
		return returnValue;
	}
}
