/* Stand-in for the chat demo's video call screen, which also needs a camera: the same screen as the voice call's stand-in. */
package com.easemob.chatuidemo.ui;

public class VideoCallActivity extends VoiceCallActivity {
}
