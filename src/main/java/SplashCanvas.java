/*
 * Shows a splash image until a key is pressed. The constructor loads the image and prepares a
 * white off-screen buffer. run, on its own thread, draws the splash into the buffer once, then
 * repaints every 50 ms until keyPressed sets exitRequested, and then returns. paint only copies
 * the buffer to the screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	  public Image splash = null;
	
	  public Image buffer;
	  public Graphics bufferGraphics;
	  
	  /**
	   * volatile makes the write from keyPressed on the event thread visible to the loop in run on
	   * the other thread.
	   */
	  public volatile boolean exitRequested;
	  private int width;
	  private int height;
	
	  public SplashCanvas() {
	  	try {
			// If loading fails, the exception is swallowed and splash stays null.
			splash = Image.createImage("/fnewstart.png");
	    } catch (IOException ioe) {
	    }
	  	this.exitRequested = false;
		this.width = getWidth();
	  	this.height = getHeight();
	  	buffer = Image.createImage(width, height);
	  	bufferGraphics = buffer.getGraphics();
	  	bufferGraphics.setColor(0xffffff);
	  	bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
	  }

	  public final void keyPressed(int keyCode){
	    exitRequested = true;	
	  }

	  public final void paint(Graphics g) {
	    g.drawImage(this.buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	  }
	  
	  private void drawSplash() {
	    this.bufferGraphics.setColor(0xffffff);
	    this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
	    	// Scale
	    if(splash.getHeight()>getHeight()
	    				|| splash.getWidth()>getWidth()) {
	    	// The scaled copy replaces splash, so later calls draw it without rescaling.
	    	splash = scaleImage(splash, getWidth(), getHeight());
	    }
	    this.bufferGraphics.drawImage(splash, this.getWidth()/2, this.getHeight()/2, 
	            Graphics.HCENTER|Graphics.VCENTER);
	  }
	  
	  // Scales src to tw x th, one column and then one row at a time
	  private static Image scaleImage(Image src, int tw, int th) {
	    int sw = src.getWidth();
	    int sh = src.getHeight();
	
	    Image tmp = Image.createImage(tw, sh);
	    Graphics g = tmp.getGraphics();
	
	    // Stretch horizontally
	    for (int i = 0; i < tw; i++) {
	      g.setClip(i, 0, 1, sh);
	      g.drawImage(src, i - (i * sw) / tw, 0, Graphics.LEFT | Graphics.TOP);
	    }
	
	    // Stretch the resulting image vertically
	    Image image = Image.createImage(tw, th);
	    g = image.getGraphics();
	    for (int i = 0; i < th; i++) {
	      g.setClip(0, i, tw, 1);
	      // This is the same step as the column pass: source row i*sh/th lands on row i. With
	      // sh=480 and th=320, row 100 shows source row 150.
	      g.drawImage(tmp, 0, i - (i * sh) / th, Graphics.LEFT | Graphics.TOP);
	    }
	
	    return image;
	  }

		public void run() {
		  	drawSplash();
			// wait for key input
			while (!exitRequested) {
				try {
					java.lang.Thread.sleep(50);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				this.repaint();
			}
		}
}
