/*
 * Holds the audio upload reply: the address of the stored voice recording.
 */
package cn.teltaren.xxt.net.response;

/**
 * 上传语音
 * 
 */
public class UploadAudioResponse extends BaseResponse {
	// 语音地址
	private String audio;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
