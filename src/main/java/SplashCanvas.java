/*
 * Shows a startup screen: either a red message centered on white or, when the message is "logo",
 * one image followed by a second. The constructor records the start second, loads both images and
 * starts a thread running run. That thread wakes each second to switch imageIndex and repaint, and
 * opens the main menu once finished is set. For any other message the loop exits at once and the
 * menu is not opened from here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 开场画面
 */
public class SplashCanvas extends BaseCanvas implements Runnable {

	
	private long startTime = 0;
	boolean finished = false;
	public static String message = "";
	
	int imageIndex = 0;
	int elapsedTicks = 0;
	int stepCount = 0;
	
	Image logoImage = null;
	Image altImage = null;

	/* 看到的第一个画面，显示一个初始“封面” */
	public SplashCanvas(String message) {
		super();
		SplashCanvas.message = message;
		// Time is kept in whole seconds, so the switches in run happen on second boundaries.
		startTime = System.currentTimeMillis() / 1000;
		ScreenMetrics.screenWidth = this.getWidth();
		if (ScreenMetrics.screenHeight <= 0)
			ScreenMetrics.screenHeight = this.getHeight();
		
		try {
			logoImage = Image.createImage("/monternet.png");
			altImage = Image.createImage("/bbx.png");
			
		} catch (IOException ex) {
			System.out.println("cuowu");
		}
		new Thread(this).start();
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF); //fill all background to white
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		
		g.setColor(0xFF0000);
		if(!message.equals("logo")){
			int offsetLeft = (ScreenMetrics.screenWidth -ScreenMetrics.font.stringWidth(message))/2;
			int offsetTop = (ScreenMetrics.screenHeight -ScreenMetrics.font.getHeight())/2 ; 
			g.drawString(message, offsetLeft, offsetTop, Graphics.TOP | Graphics.LEFT);
		}else if (imageIndex==0)
			g.drawImage(logoImage, (ScreenMetrics.screenWidth -logoImage.getWidth())/2, (ScreenMetrics.screenHeight -logoImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);
		else if(imageIndex==1){
			g.drawImage(altImage, (ScreenMetrics.screenWidth -altImage.getWidth())/2, (ScreenMetrics.screenHeight -altImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);

		}
				
	}

	public void run() {
		while (!finished&& message.equals("logo")) {
			// With startTime 100, the first image shows through second 101. The check at 102
			// switches to the second image, and the check at 103 falls to the else branch and sets
			// finished.
			if (System.currentTimeMillis() / 1000 > startTime+1 && System.currentTimeMillis()/1000 < startTime+3 && imageIndex!=1) {
				imageIndex = 1;
				elapsedTicks = 0;
				stepCount = 0;
			}else if(System.currentTimeMillis() / 1000 > startTime+2)
				finished = true;
			try {
				Thread.sleep(1000);
				repaint();
			} catch (InterruptedException e) {
			}
		}
		if (finished)
			Qian.showMainMenu();
	}
}
