package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SmsOrderPanel
{
	public SmsOrderPanel(int width, int height, int upKey, int downKey, int leftSoftKey, int rightSoftKey, SmsCallback callback) {}
	public final void loadSmsState(int type) {}
	public final void handleKey(int keyCode) {}
	public final void drawSoftKeys(Graphics g) {}
}
