/*
 * Loads small PNG images from the jar's /QQ/ resources and hands them out as status icons and
 * contact faces. init must run before the getters: it loads three base images first, because the
 * status table reuses the first one for slot 0. Face images are loaded lazily into an 85-slot
 * cache the first time they are asked for.
 */
package QQ;

import javax.microedition.lcdui.Image;

public class FaceIcons {
	
	private final int cacheSize=112;
	private int loadedCount=0;
	
	private Thread loader=null;

	private int[] palette=new int[]{0x00000000,0x00800000,0x00008000,0x00808000,
            0x00000080,0x00800080,0x00008080,0x00808080,0x00c0c0c0,0x00ff0000,
            0x0000ff00,0x00ffff00,0x000000ff,0x00ff00ff,0x0000ffff,0x00ffffff};
	
	private Image[] faceCache=new Image[85];
	
	Image[] qqimage=new Image[4];
	Image[] imgType=new Image[4];

	public void init()
	{
		loadQQColor();
		loadTypeImage();
	}
	
	private void loadQQColor()
	{
		String prefix="/QQ/1-";
		String path;
		for(int i=0;i<3;i++)
        {
        	path=prefix+(i+1)+".png";
        	qqimage[i]=Log.loadImage(path);
        }		
	}
	
	private void loadTypeImage()
	{
		String path;
        for(int i=1;i<4;i++) {
            path = "/QQ/" + (i+1) + "sys.png";
            imgType[i]=Log.loadImage(path);
        }
        // Slot 0 reuses a base image, so this has to run after loadQQColor.
        imgType[0]=qqimage[0];	    		
	}
	
	public Image getStatusImage(int status)
	{		
        return imgType[status];
	}	
	
	/**
	 * 从缓存或从文件中,获取图标
	 * @param face
	 * @param status
	 */
	public Image getFace(int face,int status)
	{					
		// Three face numbers share one image: face 7 maps to index 2 and the file "/QQ/3-1.png".
		int index=face/3;
		// Status 10 uses the face image, and faces beyond the 85-slot cache fall back to base
		// image 0. Statuses 20, 40 and any unlisted status get base image 1, and status 30 gets
		// base image 2.
		switch(status)
		{
		case 10:
			if(index<85)
			{
				if(faceCache[index]==null)
				{
					String path = "/QQ/"+(index+1)+"-1.png";
					faceCache[index]=Log.loadImage(path);
				}
				return faceCache[index];
			}else if(status==10)
				return qqimage[0];
				else return qqimage[1];
			
		case 20:
		case 40:
			return qqimage[1];
			
		case 30:
			return qqimage[2];
		}
		
		return qqimage[1];
	}	

}
