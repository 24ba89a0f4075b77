/*
 * Tests three readers: TokenXmlHandler filling app.code.CodeUtils.tokenResponse, UnicodeProperties
 * loading a properties text, and TokenInfo deriving a number and a versioned form from its seed.
 */
package app.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

import app.code.CodeUtils;
import app.resource.UnicodeProperties;
import app.token.model.TokenInfo;
import app.token.xml.TokenXmlHandler;

public class TokenDataTest {

	@Test
	public void tokenXmlFillsTheResponse() throws Exception {
		// The input has a default namespace, an entity and whitespace between elements; msg must
		// come out as "a & b" and seed as just "abc".
		String xml = "<token xmlns=\"urn:t\"><errorCode>0000</errorCode><msg>a &amp; b</msg><sn>SN7</sn>"
				+ "<seed>abc</seed>\n  <initTime>1</initTime><expiredTime>2</expiredTime><serverTime>3</serverTime></token>";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new TokenXmlHandler());
		assertEquals("0000", CodeUtils.tokenResponse.errorCode);
		assertEquals("SN7|abc|1|2|3|a & b", CodeUtils.tokenResponse.sn + "|" + CodeUtils.tokenResponse.seed + "|"
				+ CodeUtils.tokenResponse.initTime + "|" + CodeUtils.tokenResponse.expiredTime + "|"
				+ CodeUtils.tokenResponse.serverTime + "|" + CodeUtils.tokenResponse.msg);
		// An element missing from the reply leaves its field null.
		assertNull(CodeUtils.tokenResponse.otp);
	}

	@Test
	public void unicodePropertiesReadContinuedLinesEscapesAndComments() throws Exception {
		// The comment line is skipped, and a trailing backslash joins the next line without its
		// leading spaces. An escaped = stays part of the key.
		String text = "# note = skipped\nname = first \\\n    second\nkey\\=x : a\\tb\\u4e2d\n";
		UnicodeProperties props = new UnicodeProperties();
		props.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		assertEquals("first second", props.get("name"));
		assertEquals("a\tb中", props.get("key=x"));
		assertEquals(2, props.size());
	}

	@Test
	public void tokenInfoSeedForms() {
		TokenInfo info = new TokenInfo();
		// The dot is dropped, so "12.34" reads as 1234. A non-number reads as 0, and a blank seed
		// gets no prefix.
		info.seed = "12.34";
		assertEquals(1234, info.getSeedAsInt());
		assertEquals("v1234", info.getVersionedSeed());
		info.seed = "x";
		assertEquals(0, info.getSeedAsInt());
		info.seed = " ";
		assertEquals(" ", info.getVersionedSeed());
	}
}
