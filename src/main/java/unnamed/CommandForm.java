/*
 * Builds a form screen whose only content is an optional text panel, and exposes the back command
 * so callers can relabel it and replace its listener, making it the form's single action.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public class CommandForm extends FormScreen {
    private TextPanel text;
    
    public CommandForm(String title, String text){
        this(title, text, null);
    }
    
    public CommandForm(String title, String text, Displayable returnScreen){
        this(0, title, text, returnScreen);
    }
    
    /**
     * A null returnScreen keeps the return target FormScreen set up, and a null text adds no item.
     */
    public CommandForm(int type, 
                       String title, 
                       String text, 
                       Displayable returnScreen){
        super(type, title);
        if (returnScreen != null){
            this.setReturnScreen(returnScreen);
        }

        if (text != null){
            this.text = new TextPanel(text, 160);
            this.addItem(this.text);
        }
    }
    
    public void setCommandLabel(String label){
        this.backCommand.setText(label);
    }

    public void setCommandListener(ActionListener listener){
        this.backCommand.setListener(listener);
    }

}
