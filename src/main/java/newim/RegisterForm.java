/*
 * Collects the details for a new account and submits them to the server. OK first runs validate,
 * which shows an alert and stops on the first required field left empty. If all are filled, it
 * posts a register request built from the field values on a RequestThread. Exit leaves for a new
 * title screen.
 */
package newim;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class RegisterForm extends Form implements CommandListener {

    TextField nicknameField;
    TextField passwordField;
    TextField phoneField;
    TextField ageField;
    ChoiceGroup genderGroup;

    public RegisterForm() {
        super( "系统注册" );
        nicknameField = new TextField( "" , "" , 15 , TextField.ANY );
        nicknameField.setLabel( "昵称:" );
        passwordField = new TextField( "" , "" , 15 , TextField.PASSWORD );
        passwordField.setLabel( "密码:" );
        // Phone is optional. validate never checks it, so an empty string may be sent.
        phoneField = new TextField( "" , "" , 11 , TextField.NUMERIC );
        phoneField.setLabel( "手机号码:" );
        // Two numeric characters at most, so the parsed age is at most two digits.
        ageField = new TextField( "" , "" , 2 , TextField.NUMERIC );
        ageField.setLabel( "年龄:" );
        // Index order matters: selection 0 is female and 1 is male, and getSelectedIndex is sent
        // unchanged as the gender value.
        String[] s = new String[]{ "女" , "男" };
        genderGroup = new ChoiceGroup( "性别:" , Choice.POPUP , s , null );

        append( nicknameField );
        append( passwordField );
        append( phoneField );
        append( ageField );
        append( genderGroup );

        addCommand( new Command( "确定" , Command.OK , 1 ) );
        addCommand( new Command( "退出" , Command.EXIT , 1 ) );
        setCommandListener( this );
    }

    /**
     * Nickname, password and age are required; the alert returns to this form when dismissed.
     */
    public boolean validate()
    {
        // Checks run in order nickname, password, age. Only the first missing field is reported.
        if( nicknameField.getString().length() == 0 )
        {
            Alert alertNo = new Alert( "注册失败" );
            alertNo.setString( "请填写昵称!" );
            Display.getDisplay( IMmain.midlet ).setCurrent( alertNo , this );
            return false;
        }

        if( passwordField.getString().length() == 0 )
        {
            Alert alertNo = new Alert( "注册失败" );
            alertNo.setString( "请填写密码!" );
            Display.getDisplay( IMmain.midlet ).setCurrent( alertNo , this );
            return false;
        }

        // This check is what lets commandAction call Integer.parseInt on the age without an
        // empty-string failure.
        if( ageField.getString().length() == 0 )
        {
            Alert alertNo = new Alert( "注册失败" );
            alertNo.setString( "请填写年龄!" );
            Display.getDisplay( IMmain.midlet ).setCurrent( alertNo , this );
            return false;
        }

        return true;
    }

    public void commandAction( Command command , Displayable screen) {
        if( command.getCommandType() == Command.OK )
        {
            if( validate() )
            {
                // Only the nickname is UTF-16 encoded. Password and phone go to buildRegister as
                // plain strings, and age goes as an int.
                new RequestThread( Protocol.TYPE_REGISTER , Protocol.buildRegister( Utf16Codec.encode( nicknameField.getString() ) , passwordField.getString() , phoneField.getString() , genderGroup.getSelectedIndex() , Integer.parseInt( ageField.getString() ) ) , 0 );
            }
        } else if( command.getCommandType() == Command.EXIT )
        {
            // A fresh TitleCanvas is built on each Exit rather than reusing an earlier one.
            Display.getDisplay( IMmain.midlet ).setCurrent( new TitleCanvas() );
        }
    }
}
