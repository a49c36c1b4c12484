/*
 * Menu canvas that lets the user pick one of three chat clients stacked top to bottom and then
 * starts it. keyPressed moves userselectindex up or down with wraparound and repaints; FIRE or the
 * OK command calls launchcp. paint outlines the selected entry with the large border images and
 * the others with the small ones. launchcp creates the chosen client's MIDlet class, hands it the
 * host SelreToMIDlet through its static midlet field and calls its startApp.
 */
package selreto;

import QQ.cpMIDlet.KQQMIDlet;

import SelreTo.SelreToMIDlet;

import com.telmerex.TomQQ;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import newim.IMmain;

public class selectpage extends Canvas implements CommandListener {

	SelreToMIDlet m=null;
	
	/**
	 * Never assigned, so both stay 0 and every drawImage anchor is 0, which MIDP treats as
	 * TOP|LEFT.
	 */
	int vertical;
	int horizontal;
	Image leftp;
	Image vlborderB;
	Image vrborderB;
	Image vlborderS;
	Image vrborderS;
	Image hborderB;
	Image hborderS;
	Image sline;
	Image seim;
	Image tencent;
	Image tom;
	/**
	 * Kept in 0..2 by the wraparound in keyPressed; paint and launchcp both switch on it.
	 */
	int userselectindex=0; //0=seim 1=tom 2=tencent
	
	public selectpage(SelreToMIDlet m){
		this.m=m;
		setFullScreenMode(false);
		// All images load in one try, so a failure leaves that image and every later one null.
		try {
			leftp = Image.createImage("/selreto/left.png");
			vlborderB= Image.createImage("/selreto/block_L_B.png");
			vrborderB= Image.createImage("/selreto/block_R_B.png");
			vlborderS= Image.createImage("/selreto/block_L_S.png");
			vrborderS= Image.createImage("/selreto/block_R_S.png");
			hborderB= Image.createImage("/selreto/block_UB_B.png");
			hborderS= Image.createImage("/selreto/block_UB_S.png");
			sline=Image.createImage("/selreto/seprateline.png");
			seim=Image.createImage("/selreto/SEIM.png");
			tencent=Image.createImage("/selreto/QQ.png");
			tom=Image.createImage("/selreto/tom.png");
		} catch (Exception e) {
		}
		setCommandListener(this);
		addCommand(new Command("退出", Command.EXIT, 1));
		addCommand(new Command("选择", Command.OK, 1));
	}

	/**
	 * EXIT shuts down the host MIDlet; OK does the same as FIRE.
	 */
	public void commandAction(Command c, Displayable s) {//command receiver
		if(c.getCommandType()==Command.EXIT){
			mainmenu.quitApp();
		}
		else if(c.getCommandType()==Command.OK){
			launchcp();
		}
	}
	
	public void paint(Graphics g){//paint the page
		//paint left
		g.drawImage(leftp, 0, 0,vertical|horizontal);
		//paint Seim
		if(userselectindex==0){
			g.drawImage(hborderB, 24, 0,vertical|horizontal);
			g.drawImage(vlborderB, 24, 3,vertical|horizontal);
			g.drawImage(vrborderB,173 ,3,vertical|horizontal);
			g.drawImage(hborderB, 24, 55,vertical|horizontal);
		}
		else{
			g.drawImage(hborderS, 24, 0,vertical|horizontal);
			g.drawImage(vlborderS, 24, 3,vertical|horizontal);
			g.drawImage(vrborderS,173 ,3,vertical|horizontal);
			g.drawImage(hborderS, 24, 55,vertical|horizontal);
		}
		g.drawImage(seim,27 ,3,vertical|horizontal);
		g.drawImage(sline,24,58,vertical|horizontal);
		//paint Tom
		if(userselectindex==1){
			g.drawImage(hborderB, 24, 60,vertical|horizontal);
			g.drawImage(vlborderB, 24, 63,vertical|horizontal);
			g.drawImage(vrborderB,173 ,63,vertical|horizontal);
			g.drawImage(hborderB, 24, 114,vertical|horizontal);
		}
		else{
			g.drawImage(hborderS, 24, 60,vertical|horizontal);
			g.drawImage(vlborderS, 24, 63,vertical|horizontal);
			g.drawImage(vrborderS,173 ,63,vertical|horizontal);
			g.drawImage(hborderS, 24, 114,vertical|horizontal);
		}
		g.drawImage(tom,27 ,63,vertical|horizontal);
		g.drawImage(sline,24,117,vertical|horizontal);
		//paint QQ
		if(userselectindex==2){
			g.drawImage(hborderB, 24, 119,vertical|horizontal);
			g.drawImage(vlborderB, 24, 122,vertical|horizontal);
			g.drawImage(vrborderB,173 ,122,vertical|horizontal);
			g.drawImage(hborderB, 24, 173,vertical|horizontal);
		}
		else{
			g.drawImage(hborderS, 24,119 ,vertical|horizontal);
			g.drawImage(vlborderS, 24, 122,vertical|horizontal);
			g.drawImage(vrborderS,173 ,122,vertical|horizontal);
			g.drawImage(hborderS, 24, 173,vertical|horizontal);
		}
		g.drawImage(tencent,27 ,122,vertical|horizontal);
	}//end of paint
	
	public void keyPressed(int k){
		// Maps the raw key code to a game action, so device key layouts do not matter.
		int i=getGameAction(k);
		switch(i){
		case Canvas.UP:
			// Example: UP at 0 wraps to 2, and DOWN at 2 wraps to 0.
			if(userselectindex>0) userselectindex--;
			else userselectindex=2;
			break;
		case Canvas.DOWN:
			if(userselectindex<2) userselectindex++;
			else userselectindex=0;
			break;
		case Canvas.FIRE:
			launchcp();
			break;
		}
		repaint();
	}
	
	/**
	 * Each case sets this page's full-screen mode, then assigns the host MIDlet before startApp so
	 * the client has it when it starts.
	 */
	public void launchcp(){
		switch(userselectindex){
		case 0:
			setFullScreenMode(false);
			IMmain seim=new IMmain();
			IMmain.midlet=m;
			seim.startApp();
			break;
		case 1:
			setFullScreenMode(true);
			TomQQ tqq=new TomQQ();
			TomQQ.midlet=m;
			tqq.startApp();
			break;
		case 2:
			setFullScreenMode(false);
			KQQMIDlet qq=new KQQMIDlet();
			KQQMIDlet.midlet=m;
			qq.startApp();
			break;
		}
	}
	
	public void setmode(boolean b){
		this.setFullScreenMode(b);
	}
}
