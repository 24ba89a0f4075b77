/*
 * Fills the shared static CodeUtils.tokenResponse while a SAX parser walks a response document.
 * startDocument replaces that object and resets the counter. startElement records the element name
 * and clears the text buffer, and characters writes the trimmed, accumulated text into the field
 * named after the current element. Elements with other names are ignored, and endElement only
 * counts closing tags.
 */
package app.token.xml;

import app.code.CodeUtils;
import app.token.model.TokenResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 令牌xml响应数据解析　
 *
 */
public final class TokenXmlHandler extends DefaultHandler {

	/**当前元素*/
	public String currentElement = "";
	
	/**元素计数*/
	public int elementCount;

	/**当前元素的文本，分块送达时拼接*/
	public StringBuilder text = new StringBuilder();
	
	/** doc start*/
	@Override
	public void startDocument(){
		// Every parse starts from a new response object, so fields from an earlier document never
		// carry over.
		CodeUtils.tokenResponse  = new TokenResponse();
		elementCount = 0;
	}
	
	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		currentElement = localName;
		// Clearing the buffer here keeps text from the previous element out of this one.
		text.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		
		// characters may deliver one text node in several chunks; they are joined in text, so the
		// field gets the whole value.
		String s = text.append(ch, start, length).toString().trim();
		// Text made only of whitespace, such as indentation between tags, is skipped, so it does
		// not overwrite a field; trim never returns null.
		if(s==null || s.equals("")){
			return;
		}
		
		if (currentElement.equals("sn")) {
			CodeUtils.tokenResponse.sn = s;
		}
			
		else if(currentElement.equals("seed"))
			CodeUtils.tokenResponse.seed = s;
		else if(currentElement.equals("otp"))
			CodeUtils.tokenResponse.otp = s;
		else if (currentElement.equals("initTime"))
			CodeUtils.tokenResponse.initTime = s;

		else if(currentElement.equals("expiredTime"))
			CodeUtils.tokenResponse.expiredTime = s; 

		else if (currentElement.equals("msg"))
			CodeUtils.tokenResponse.msg = s;

		else if (currentElement.equals("serverTime"))	
			CodeUtils.tokenResponse.serverTime = s;
		
		else if(currentElement.equals("data"))
			CodeUtils.tokenResponse.data = s;
		
		else if(currentElement.equals("key"))
			CodeUtils.tokenResponse.key = s;
		
		else if(currentElement.equals("privateKey"))
			CodeUtils.tokenResponse.privateKey = s;
		
		else if(currentElement.equals("errorCode"))
			CodeUtils.tokenResponse.errorCode = s;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// This counts closing tags, so a document with one root element and three children ends
		// with a count of 4.
		elementCount++;
	}

}
