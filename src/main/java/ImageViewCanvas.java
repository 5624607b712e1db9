/*
 * Shows one image full-screen with a Back command. showImage clears an off-screen buffer to white,
 * shrinks any image wider or taller than the canvas to exactly the canvas size, and draws it
 * centred into the buffer. paint only copies that buffer to the screen. Back returns to the detail
 * form or the feed list, depending on mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewCanvas extends Canvas implements CommandListener {
    public Image image;
    private Command backCommand;

		public int mode = 0; // 0=detailform, otherwise feedlist
		private FinanceNews newsApp;
	
	  public byte[] data;
	
	  public Image buffer;
	  public Graphics bufferGraphics;
	
	  public ImageViewCanvas(FinanceNews newsApp) {
	
	  	this.newsApp = newsApp;
	  	this.backCommand = new Command(
	                            newsApp.backText, Command.BACK, 1);
	    this.addCommand(backCommand);
	    this.setCommandListener(this);
	
	  	// The buffer is sized to the canvas at construction and starts white, so paint has
	  	// something to show before showImage is first called.
	  	this.buffer = Image.createImage(getWidth(), getHeight());
	  	this.bufferGraphics = buffer.getGraphics();
	    this.bufferGraphics.setColor(0xffffff);
	    this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
	  }
	  
	  public final void showImage(Image image) {
	    this.bufferGraphics.setColor(0xffffff);
	    this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
	    // Scale
	    if(image.getHeight()>getHeight()
	    				|| image.getWidth()>getWidth()) {
	    	// Both dimensions are stretched to the canvas, so an image too large in only one
	    	// dimension is also stretched in the other. For example, 300x100 on a 240x320 screen
	    	// becomes 240x320.
	    	image = scaleImage(image, getWidth(), getHeight());
	    }
	    this.image = image;
	    this.bufferGraphics.drawImage(this.image, this.getWidth()/2, this.getHeight()/2, 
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
	      // Offsetting src by i minus i*sw/tw places source column i*sw/tw at column i. With
	      // sw=200 and tw=100, column 10 draws src at x=-10, so the one-pixel clip shows source
	      // column 20.
	      g.drawImage(src, i - (i * sw) / tw, 0, Graphics.LEFT | Graphics.TOP);
	    }
	
	    // Stretch the resulting image vertically
	    Image image = Image.createImage(tw, th);
	    g = image.getGraphics();
	    for (int i = 0; i < th; i++) {
	      g.setClip(0, i, tw, 1);
	      g.drawImage(tmp, 0, i - (i * sh) / th, Graphics.LEFT | Graphics.TOP);
	    }
	
	    return image;
	  }
	  
	  public final void paint(Graphics g) {
	    g.drawImage(this.buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
	  }
	  
	public final void commandAction(Command c, Displayable d) {
		if(c == backCommand) {
			if(this.mode == 0)
				newsApp.display.setCurrent(newsApp.detailForm);
			else newsApp.display.setCurrent(newsApp.feedList);
		}
	}
}
