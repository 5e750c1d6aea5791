package com.amap.api.im.view;

import com.amap.api.im.mapcore.MultisampleConfigChooser;

/**
 * Picks an OpenGL ES 2 RGBA8888 configuration with a depth buffer, without multisampling.
 */
class ConfigChooser extends MultisampleConfigChooser {

	ConfigChooser() {
		super(0, true);
	}
}
