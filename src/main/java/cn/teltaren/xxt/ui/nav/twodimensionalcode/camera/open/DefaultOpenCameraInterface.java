/*
 * Opens the device's default camera by delegating straight to Camera.open().
 */
package cn.teltaren.xxt.ui.nav.twodimensionalcode.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
	  public Camera open() {
	    return Camera.open();
	  }
	}
