/*
 * Picks the EGL configuration that a GLSurfaceView renders with. chooseConfig first asks for
 * RGBA8888, OpenGL ES 2, the chosen depth and multisampling. If nothing matches, it asks again
 * with the same request minus the sample buffers, and it throws when that also finds nothing.
 * choose requests a single config and returns the first match.
 */
package com.amap.api.im.mapcore;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 RGBA8888 configuration with a depth buffer and, when the device offers it,
 * the given number of multisample samples (none for 0).
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * EGL10 declares no constant for the OpenGL ES 2 renderable-type bit, so it is defined here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private final int samples;
	private final boolean withDepth;

	public MultisampleConfigChooser(int samples, boolean withDepth) {
		this.samples = samples;
		this.withDepth = withDepth;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// With no depth buffer requested, a minimum depth of 0 accepts configurations with any
		// depth size.
		int depth = withDepth ? 16 : 0;
		// A samples value of 0 or less skips the multisampled request and goes straight to the
		// plain one.
		EGLConfig config = samples <= 0 ? null : choose(egl, display, new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES,
				samples, EGL10.EGL_NONE });
		if (config == null) {
			config = choose(egl, display, new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, depth,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE });
		}
		if (config == null) {
			throw new IllegalArgumentException("No OpenGL ES 2 configuration");
		}
		return config;
	}

	private EGLConfig choose(EGL10 egl, EGLDisplay display, int[] spec) {
		int[] count = new int[1];
		EGLConfig[] configs = new EGLConfig[1];
		// A false return or a count of 0 means no config matched, and the caller reads null as
		// "try the next spec".
		if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] == 0) {
			return null;
		}
		return configs[0];
	}
}
