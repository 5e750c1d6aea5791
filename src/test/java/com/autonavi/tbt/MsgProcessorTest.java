/*
 * Checks that calling nativeInitMsg without its native library prints an UnsatisfiedLinkError to
 * System.err rather than throwing, since the call sits outside any catch.
 */
package com.autonavi.tbt;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgProcessorTest {
	@Test
	public void initWithoutNativeLibraryPrintsTheLinkError() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			new MsgProcessor().nativeInitMsg();
		} finally {
			// Restoring System.err in finally keeps later error output visible.
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("UnsatisfiedLinkError"));
	}
}
