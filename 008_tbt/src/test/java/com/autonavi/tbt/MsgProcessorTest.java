package com.autonavi.tbt;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgProcessorTest {
	@Test
	public void initWithoutNativeLibraryIsCaught() {
		MsgProcessor processor = new MsgProcessor();
		processor.nativeInitMsg();
		processor.nativeMsgProcessor("any");
	}
}
