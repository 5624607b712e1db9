/*
 * Downloads an image over HTTP on a background thread, follows redirects, and shows the image on
 * the shared image canvas. run calls showImage, which calls fetchImage and then either displays
 * the result or reports failure on the error form with state 2, so that Back returns to the
 * article form. The raw bytes are also stored in the canvas's data field.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageLoader implements Runnable {
	private String url = null;
	private FinanceNews app;
	private String redirectUrl = null;
	public Image image = null;

	public ImageLoader(FinanceNews app, String url) {
		this.app = app;
		this.url = url;
	}

	public final void run() {
		this.showImage();
	}

	public final void startLoading() {		
		final Thread t = new Thread(this);

		try {
			t.start();			
		} catch (Exception ex) {
			this.app.errorScreen.state = 2;
			this.app.errorScreen.showMessage(this.app.linkErrorText);
		}
	}

	private Image fetchImage(String url)
	throws IOException {
		this.url = url;
		HttpConnection httpConn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		Image img = null;

		try {
			httpConn = (HttpConnection)Connector.open(this.url);
			httpConn.setRequestProperty("Connection", "close");
			int rc = httpConn.getResponseCode();
			// The loop repeats only after a redirect, with rc taken from the new connection, and
			// every other path leaves it with break.
			while (true) {
				if(rc == HttpConnection.HTTP_OK) {
					this.app.progressScreen.mode = 1;
					this.app.progressScreen.setStatus(this.app.downloadChartText);
					is = httpConn.openInputStream();
					baos = new ByteArrayOutputStream();
					int ch;

					while ((ch = is.read()) != -1) {
						baos.write(ch);
					}
					// The bytes are kept on the canvas before decoding, and decoding takes the
					// stream's size as the length.
					this.app.imageScreen.data = baos.toByteArray();
					img = Image.createImage(this.app.imageScreen.data, 0, baos.size());
					break;
				}
				switch (rc) {
					case HttpConnection.HTTP_MOVED_PERM:
					case HttpConnection.HTTP_MOVED_TEMP:
					case HttpConnection.HTTP_SEE_OTHER:
					case HttpConnection.HTTP_TEMP_REDIRECT:
						this.redirectUrl = httpConn.getHeaderField("Location");
						// Without a Location header the break leaves only the switch; the break
						// after the switch then ends the loop with img still null.
						if (redirectUrl == null) {
							this.app.errorScreen.state = 2;	
							this.app.errorScreen.showMessage(this.app.linkFailText + rc);
							break;
						} else {
							// 绝对地址直接使用，相对地址补全主机与端口
							if (redirectUrl.startsWith("http:") || redirectUrl.startsWith("https:")) {
								this.url = this.redirectUrl;
							} else {
								StringBuffer sb = new StringBuffer();
								sb.append("http://");
								sb.append(httpConn.getHost());
								sb.append(':');
								sb.append(httpConn.getPort());
								sb.append(this.redirectUrl);
								this.url = sb.toString();
							}
							// The old connection is closed before the new one replaces it, because
							// the finally block closes only the last one.
							httpConn.close();
							httpConn = (HttpConnection)Connector.open(this.url);
							httpConn.setRequestProperty("Connection", "close");
							rc = httpConn.getResponseCode();
							continue;
						}
					default:
						this.app.errorScreen.state = 2;
						this.app.errorScreen.showMessage(this.app.linkFailText);
						break;
				}
				break;
			}
		} catch(Exception ex) {
			this.app.errorScreen.state = 2;
			this.app.errorScreen.showMessage(this.app.linkErrorText);
			return null;
		} finally {
			if(httpConn != null) {            
				httpConn.close();
				httpConn = null;
			}

			if (is != null) {
				is.close();
				is = null;
			}
			if (baos != null) {
				baos.close();
				baos = null;
			}
		}
		return img;
	}

	private void showImage() {		
		try {
			this.image = this.fetchImage(this.url);
			// A null result means fetchImage gave up, and a failure message with code 440 is then
			// shown.
			if(this.image != null) {
				this.app.imageScreen.showImage(this.image);
				this.app.display.setCurrent(app.imageScreen);				
			} else {
				this.app.errorScreen.state = 2;	
				this.app.errorScreen.showMessage(this.app.linkFailText + "440");
				return;
			}
		} catch (Exception ex) {
			this.app.errorScreen.state = 2;	
			this.app.errorScreen.showMessage(this.app.linkErrorText);
			return;
		}
	}
}
