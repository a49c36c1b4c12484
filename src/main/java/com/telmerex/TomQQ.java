/*
 * Starts a client on the same wrapper base. The first startApp sets guest mode and default
 * credentials, loads a server address from the "SERVERURL" record store into HttpSender.baseUrl,
 * shows MainCanvas and cuts the head icons from one image. State used by other screens lives in
 * public static fields. destroyApp shuts down both senders, empties the shared vectors, zeroes the
 * RequestBuilder identifiers and notifies the host. exit and the exit prompt reach destroyApp
 * through a new thread.
 */
package com.telmerex;

import SelreTo.SelreToMIDlet;
import SelreTo.cpMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActionListener;
import unnamed.CommandForm;
import unnamed.FormScreen;
import unnamed.HttpSender;
import unnamed.MainCanvas;
import unnamed.NetworkSender;
import unnamed.RequestBuilder;
import unnamed.RecordStoreHelper;
import unnamed.ScreenManager;
import unnamed.TextPanel;

public final class TomQQ extends cpMIDlet {
    public static SelreToMIDlet midlet;
    public static boolean guest;
    private boolean firstStart = true;
    public static Vector list;
    public static Image[] headIcons;
    public static String defaultQqNumber;
    public static String defaultPassword;
    /**
     * cache and messages start with room for 10 and 5 elements. destroyApp empties them but keeps
     * the objects, while list is set to null.
     */
    public static Vector cache = new Vector(10);
    public static Vector messages = new Vector(5);
    private static TomQQ instance;
    /**
     * Seven fixed label lists of 40, 3, 8, 8, 9, 2 and 3 entries, so an index must stay within its
     * own row's length.
     */
    public static String[][] options = new String[][]{{"未选", "北京", "天津", "上海", "重庆", "河北", "河南", "黑龙江", "吉林", "辽宁", "山东", "内蒙古", "江苏", "安徽", "山西", "陕西", "甘肃", "浙江", "江西", "湖北", "湖南", "贵州", "四川", "云南", "新疆", "宁夏", "青海", "西藏", "广西", "广东", "福建", "海南", "台湾", "香港", "澳门", "美国", "加拿大", "澳大利亚", "欧洲", "其它国家"}, {"未填", "男", "女"}, {"都可以", "趣味相投", "学习互助", "同乡会", "纯友谊", "玩伴", "找笔友", "爱情"}, {"未选", "匀称", "苗条", "丰满", "偏胖", "精瘦", "健壮", "魁梧"}, {"不限", "小于18岁", "18-20岁", "20-22岁", "22-24岁", "24-26岁", "26-30岁", "30-35岁", "大于35岁"}, {"全部", "有照片"}, {"全部接受", "接受好友", "拒收所有"}};

    /**
     * Only the first call does setup, so later calls change nothing. If the record store does not
     * open, HttpSender.baseUrl keeps whatever value it already had.
     */
    public void startApp() {
        if (this.firstStart) {
            this.firstStart = false;
            instance = this;
            guest = true;
            list = null;
            defaultQqNumber = "00000000000";
            defaultPassword = "000000";
            ScreenManager.setMidlet(midlet);
            RecordStoreHelper rs = new RecordStoreHelper();
            if (rs.openStore("SERVERURL")) {
                HttpSender.baseUrl = rs.readString(1);
                rs.close();
            }
            rs = null;
            ScreenManager.show(new MainCanvas());
            loadHeadIcons();
        }
    }

    public void pauseApp() {
        midlet.GETnotifyPaused();
    }

    /**
     * firstStart stays false, so a later startApp skips setup. guest and the RequestBuilder
     * identifiers return to their starting values before the host is notified.
     */
    public void destroyApp(boolean unconditional) {
        NetworkSender.shutdown();
        HttpSender.getInstance().shutdown();
        if (list != null) {
            list.removeAllElements();
            list = null;
        }
        if (cache != null) {
            cache.removeAllElements();
        }
        if (messages != null) {
            messages.removeAllElements();
        }
        headIcons = null;
        this.firstStart = false;
        guest = true;
        RequestBuilder.version = 0;
        RequestBuilder.sessionId = 0;
        RequestBuilder.userId = 0;
        midlet.GETnotifyDestroyed();
    }

    /**
     * The return screen is the one current before the prompt appears, so leaving the prompt
     * without confirming goes back there.
     */
    public static void showExitConfirm() {
        FormScreen form = new FormScreen(1, "提示");
        form.addItem(new TextPanel("是否退出 ？", form.getWidth()));
        form.addTextItem("确定", new ActionListener() {
            public void onAction(Object sender, int command) {
                TomQQ.exit();
            }
        });
        form.setReturnScreen(ScreenManager.getCurrent());
        ScreenManager.show(form);
    }

    /**
     * Exits through destroyApp on its own thread, so the shutdown notice shows while the logout
     * packet goes out.
     */
    public static void exit() {
        new Thread() {
            public void run() {
                instance.destroyApp(true);
            }
        }.start();
    }

    /**
     * With no return screen, the message's only command exits the application; otherwise the form
     * goes back to the given screen.
     */
    public static void showMessage(String msg, Displayable returnScreen) {
        CommandForm form = null;
        if (null == returnScreen) {
            form = new CommandForm("提示", msg);
            form.setCommandLabel("退出");
            form.setCommandListener(new ActionListener() {
                public void onAction(Object sender, int command) {
                    TomQQ.exit();
                }
            });
        } else {
            form = new CommandForm("提示", msg, returnScreen);
        }
        ScreenManager.show(form);
    }

    /**
     * Example: icon 3 is drawn at y offset -48, so strip rows 48 to 63 fill its 20 by 16 image. If
     * the image fails to load, the array keeps its 7 slots and any not yet filled stay null.
     */
    private static void loadHeadIcons() {
        Image src = null;
        headIcons = new Image[7];
        try {
            // The head icons are stacked vertically in one strip, 16 pixels each
            src = Image.createImage("/xghead.png");
            for (int i = 0; i < headIcons.length; i++) {
                headIcons[i] = Image.createImage(20, 16);
                headIcons[i].getGraphics().drawImage(src, 0, -16 * i, Graphics.TOP | Graphics.LEFT);
            }
            src = null;
        } catch (IOException e) {
        }
    }
}
