/*
 * Lists a set of message rows as menu items and opens a dialog for whichever one is chosen. Each
 * row is a String array: slot 0 is shown as the id and slot 2 as the message text. Each item's
 * itemId keeps its row's index, so the action handler can find the row again.
 */
package unnamed;

import java.util.Vector;

public class SmsMessageListScreen extends FormScreen  implements ActionListener{
    private byte mode = 0;
    private MenuItem items[];

    private Vector messages = null;

    public SmsMessageListScreen(byte mode,Vector messages){
        super(1,"");
        this.messages = messages;
        this.mode = mode;

        // mode 2: messages from strangers, mode 3: system messages
        if(mode==2) this.setTitle("陌生人消息");
        else if(mode==3) this.setTitle("系统消息");

        int size = messages.size();
        items = new MenuItem[size];

        for(int i=0;i<size;i++){
            String msgRow[] = (String[])messages.elementAt(i);
            StringBuffer buf = new StringBuffer(4);
            buf.append("id:");
            buf.append(msgRow[0]);
            buf.append(" 消息: ");
            // Text longer than three characters is cut to its first three plus "...". For example,
            // id "7" with text "hello" gives the label "id:7 消息: hel...".
            buf.append(msgRow[2].length()<=3?msgRow[2]:msgRow[2].substring(0,3)+"...");
            MenuItem item = new MenuItem(buf.toString());
	    item.setListener(this);
            // This index into messages is what onAction looks up, so the vector must still hold
            // this row when an item is selected.
            item.itemId = i;
	    addItem(item);
            items[i] = item;

        }

    }

    public void onAction(Object item, int type){
        if( item instanceof MenuItem){
            MenuItem menuItem = (MenuItem)item;
            String msgRow[] = (String[])messages.elementAt(menuItem.itemId);

            FormScreen form = null;

            if(mode==2){
                form =  new MessageDialog(msgRow[0],msgRow[1],msgRow[2]);
            }else if(mode==3){
                form =  new MessageDialog(msgRow[0],msgRow[1],msgRow[2],false);
            }

            // Any mode other than 2 or 3 leaves form null, so selecting an item does nothing; the
            // title in that case also stays empty.
            if (form!=null){
                form.setReturnScreen(this);
                ScreenManager.show(form);
            }


        } 
    }

}
