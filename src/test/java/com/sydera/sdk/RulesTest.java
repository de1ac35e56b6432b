package com.sydera.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.login.LoginError;
import com.sydera.sdk.stub.SdkServer;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.Md5Util;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends SdkTest {

	@Test
	public void encodingIsAsciiRoundTripsChineseAndIsGzipped() throws Exception {
		String text = "{\"a\":\"登录 ok ✓\"}";
		String encoded = Encrypt.encode(text);
		assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
		assertEquals(text, Encrypt.decode(encoded));
		byte[] zipped = ZipUtils.compress(encoded.getBytes());
		assertArrayEquals(encoded.getBytes(), new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes());
	}

	@Test
	public void passwordsAreLowercaseMd5() {
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Md5Util.md5("363"));
		assertEquals("402d19e50fff44c827a4f3b608bd5812", Md5Util.md5("登录"));
	}

	@Test
	public void formsAllowOnlyLettersDigitsUnderscoreAndRealMail() {
		assertFalse(OtherUtils.hasSpecialCharacter("Player_01"));
		assertTrue(OtherUtils.hasSpecialCharacter("玩家"));
		assertTrue(OtherUtils.hasSpecialCharacter("a-b"));
		assertTrue(ZipUtils.isEmail("a.b+c@mail.example.com"));
		assertFalse(ZipUtils.isEmail("a@b"));
		assertFalse(ZipUtils.isEmail("a b@c.com"));
	}

	@Test
	public void loginErrorNamesTheServerCodes() {
		String[] texts = { "密码错误", "账号不存在", "用户名已被注册", "邀请码不正确", "礼包已领完", "您已领取过该礼包", "没有找到相关信息" };
		for (int i = 0; i < texts.length; i++) {
			LoginError.Error(game, SdkServer.WRONG_PASSWORD + i);
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
		LoginError.Error(game, 42);
		assertEquals("错误码：42", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersOtherThan200AndBrokenBodiesAreFailures() {
		List<String> failures = new ArrayList<String>();
		HttpCallBackInterface callBack = new HttpCallBackInterface() {
			public void onSuccess(String result) {
			}

			public void onFailure(String errorID) {
				failures.add(errorID);
			}
		};
		HttpManger.getInstance().post(SdkServer.HOST + "None/none", callBack, "k", "v");
		HttpManger.getInstance().post(SdkServer.HOST + "None/none", callBack, new ByteArrayEntity(new byte[0]));
		await(() -> failures.size() == 2);
		InputStream broken = new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		assertThrows(IOException.class, () -> HttpManger.getInstance().inStream2String(broken));
	}
}
