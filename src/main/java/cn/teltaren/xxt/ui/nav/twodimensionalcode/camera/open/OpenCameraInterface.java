package cn.teltaren.xxt.ui.nav.twodimensionalcode.camera.open;

import android.hardware.Camera;

/**
 * Abstraction over the {@link Camera#open()} method.
 */
public interface OpenCameraInterface {
  /**
   * @return newly opened {@link Camera} object
   */
	Camera open();
}
