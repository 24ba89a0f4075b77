package app.url;

import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName:   TextUtils   
 * @Description: 字符串拼接方法。  
 */
public class TextUtils {
	
	/**
	 * 字符串拼接
	 * @param a
	 * @param b
	 * @return
	 */
	public static String concat(String a, String b){
		return a+b;
	}
	
	/**
	 * sb.append(a);sb.append(b)
	 * @param sb
	 * @param a
	 * @param b
	 * @return
	 */
	public static String appendPair(StringBuilder sb, String a, String b){
		// The builder is not cleared first, so any content already in sb ends up in the result.
		sb.append(a);
		sb.append(b);
		return sb.toString();
	}
	
	/**
	 * sb.append(parser.getPositionDescription());sb.append(suffix)
	 * @param parser
	 * @param sb
	 * @param suffix
	 * @return
	 */
	public static String appendWithPosition(XmlPullParser parser, StringBuilder sb, String suffix){
		// Meant for error messages that carry the parser's current location.
		sb.append(parser.getPositionDescription());
		sb.append(suffix);
		return sb.toString();
	}
	
	/**
	 * 创建StringBuilder并设置期始字符串
	 */
	public static StringBuilder newBuilder(String prefix){
		// The returned builder is kept open for more appends.
		return new StringBuilder().append(prefix);
	}

}
