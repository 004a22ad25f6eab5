package com.jalviro.bby;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

	@Test
	public void accountAndPasswordOpenTheAppList() {
		start();
		ActivityMyApp list = logIn("demo", "123456");
		assertEquals("演示用户", ((android.widget.TextView) list.findViewById(R.id.user_name)).getText().toString());
	}
}
