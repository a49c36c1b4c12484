/*
 * Singleton help menu with four topics. Choosing one records the topic and, if NetworkSender
 * reports ready, requests that topic's text. handlePacket repeats the request when a type 0 reply
 * has status 1. On a type 100 reply it shows the text under the topic's title, with this menu as
 * the return screen. selectedTopic is shared by both paths, so the title always matches the last
 * topic chosen.
 */
package unnamed;

import com.telmerex.TomQQ;

public class HelpForm extends FormScreen implements ActionListener, PacketListener {
    private static HelpForm instance;
    private byte selectedTopic;
    private MenuItem basicHelpButton;
    private MenuItem tipsButton;
    private MenuItem faqButton;
    private MenuItem onlineNoticeButton;

    /**
     * Creates the form on the first call and returns that same form on every later call.
     */
    public static final HelpForm getInstance() {
        if(instance == null) {
            instance = new HelpForm();
        }
        return instance;
    }

    private HelpForm() {
      super( 0, "帮助中心", true);
       selectedTopic = 0;
	    basicHelpButton = new MenuItem("基本帮助");
        tipsButton = new MenuItem("操作技巧");
        faqButton = new MenuItem("常见问题");
        onlineNoticeButton = new MenuItem("在线公告");
       this.initButtons();
    }

    public void initButtons() {
       	basicHelpButton.setListener(this);
        basicHelpButton.setLayout(8, 5);
        tipsButton.setListener(this);

        tipsButton.setLayout(11, 5);
        faqButton.setListener(this);
        faqButton.setLayout(11, 5);
        onlineNoticeButton.setListener(this);
        onlineNoticeButton.setLayout(11, 5);
        super.addItem(basicHelpButton);
        super.addItem(tipsButton);
        super.addItem(faqButton);
        super.addItem(onlineNoticeButton);
    }

    public void onAction(Object source, int key) {
       if(source == this.basicHelpButton) {
            selectedTopic = 1;
        } else if(source == this.tipsButton) {
            selectedTopic = 2;
        } else if(source == this.faqButton) {
            selectedTopic = 3;
        } else if(source == this.onlineNoticeButton) {
            selectedTopic = 4;
        }

       // selectedTopic is never reset, so a click from any other source resends the last topic.
       // Before any topic is chosen it stays 0 and nothing is sent.
       if(selectedTopic != 0) {
          if(NetworkSender.isReady(this)) {
             byte[] packet = RequestBuilder.buildTextPacket(0, this.selectedTopic);
             NetworkSender.setListener(this);
             NetworkSender.send(packet);
          }
        }
    }

   public void handlePacket(PacketParser parser) throws Exception {
       if(parser.errorCode != 0) {
          TomQQ.showMessage(parser.message, this);
       } else {
         switch(parser.type) {
          case 0:
              // Resends the text request for the stored topic.
              if(parser.status == 1) {
                  byte[] packet = RequestBuilder.buildTextPacket(0, this.selectedTopic);
                  NetworkSender.setListener(this);
                  NetworkSender.send(packet);
              }
              break;
          case 100:
        	  String text = (String)parser.get("TEXT");
              // The text is read before clear is called on the parser.
              parser.clear();
              String title = "";
              // A topic outside 1 to 4 leaves the title empty.
              if(this.selectedTopic == 1) {
        	  title = "基本帮助";
              } else if(this.selectedTopic == 2) {
        	  title = "操作技巧";
              } else if(this.selectedTopic == 3) {
        	  title = "常见问题";
              } else if(this.selectedTopic == 4) {
        	  title = "在线公告";
              }

              FormScreen textScreen = new FormScreen(1, title, true);
              textScreen.addItem(new TextPanel(text, textScreen.getWidth()));
              textScreen.setReturnScreen(this);
              ScreenManager.show(textScreen);
              break;
         }
        }
     }
}
