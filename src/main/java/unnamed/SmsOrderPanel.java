package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The payment popup: shows one offer and asks to confirm or cancel it. Confirming asks the SMS
 * billing service; the callback hears how it ended. Types: 1 activation, 2..7 the shop's offers,
 * 8 revive on the spot (what each grants is GameContext.onPaymentSuccess).
 */
public final class SmsOrderPanel
{
	/** Name, price and text of each offer, by type; ShopMenu lists types 2..7. */
	static final String[] NAMES = { "", "正版激活", "配方大礼包", "技能二", "技能一", "五万金币",
			"等级提升十级", "五千宝石", "原地复活" };

	/**
	 * NAMES, PRICES and TEXTS are all indexed by type, so they must keep the same length and
	 * order.
	 */
	static final String[] PRICES = { "", "4元", "2元", "2元", "2元", "2元", "2元", "2元", "1元" };

	static final String[] TEXTS = { "", "激活正版游戏，继续后面的冒险。", "获得并学会三个高级配方。",
			"获得技能二，按3键施放。", "获得技能一，按1键施放。", "立即获得50000金币。",
			"等级立即提升十级，另得1000金币。", "立即获得5000宝石。", "在倒下的地方复活，并提升三级。" };

	private int width;

	private int height;

	private int leftSoftKey;

	private int rightSoftKey;

	private SmsCallback callback;

	private int type;

	private String[] lines;

	/**
	 * The up and down keys are not used: the text of an offer fits the panel.
	 */
	public SmsOrderPanel(int width, int height, int upKey, int downKey, int leftSoftKey, int rightSoftKey, SmsCallback callback)
	{
		this.width = width;
		this.height = height;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		this.callback = callback;
	}

	/**
	 * Must run before drawSoftKeys, which reads lines. The type must index the three arrays, 1..8.
	 */
	public final void loadSmsState(int type)
	{
		this.type = type;
		// The text is wrapped 40 px narrower than the screen, 10 px inside each side of the panel:
		// on a 240 px screen the lines are at most 200 px in a 220 px panel.
		lines = Tools.splitLines(TEXTS[type], width - 40);
	}

	/**
	 * A raw key code, 0 for none. Left soft or select confirms and pays; right soft cancels.
	 */
	public final void handleKey(int keyCode)
	{
		if (keyCode == 0) {
			return;
		}
		// -5 is the select key, so select confirms just as the left soft key does. Any other key
		// does nothing.
		if (keyCode == leftSoftKey || keyCode == -5) {
			if (SmsBilling.pay(type)) {
				callback.onPaymentSuccess();
			} else {
				callback.onPaymentFailed();
			}
		} else if (keyCode == rightSoftKey) {
			callback.onPaymentCancelled();
		}
	}

	/**
	 * Draws the whole popup: a centred panel with the offer, its price and a note, and the soft
	 * key labels in the bottom corners.
	 */
	public final void drawSoftKeys(Graphics g)
	{
		int fh = FontHolder.font.getHeight() + 4;
		int w = width - 20;
		// The rows are the name, the text lines, a blank row, the price and the note, with 8 px
		// above and below. With 3 lines and fh 20 this gives h = 7 * 20 + 16 = 156.
		int h = (lines.length + 4) * fh + 16;
		int x = (width - w) >> 1;
		int y = (height - h) >> 1;
		g.setFont(FontHolder.font);
		g.setColor(0x101830);
		g.fillRect(x, y, w, h);
		g.setColor(0xfbbd6a);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		y += 8;
		g.setColor(0xffd700);
		// 17 is HCENTER | TOP. Below, 68 is BOTTOM | LEFT and 72 is BOTTOM | RIGHT.
		g.drawString(NAMES[type], width >> 1, y, 17);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			y += fh;
			g.drawString(lines[i], width >> 1, y, 17);
		}
		g.setColor(0xfbbd6a);
		g.drawString("资费：" + PRICES[type], width >> 1, y + fh * 2, 17);
		g.setColor(0xa0a0a0);
		g.drawString("确定后发送短信购买", width >> 1, y + fh * 3, 17);
		g.setColor(0xffffff);
		g.drawString("确定", 5, height - 5, 68);
		g.drawString("取消", width - 5, height - 5, 72);
	}
}
