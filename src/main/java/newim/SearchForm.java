/*
 * Builds a friend search from an optional SE number, an age range and a gender choice, then posts
 * it on a RequestThread. Blank fields are replaced by defaults before sending. Exit returns to the
 * shared friend list without searching.
 */
package newim;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SearchForm extends Form implements CommandListener {

    TextField seField;
    TextField startAgeField;
    TextField maxAgeField;
    ChoiceGroup genderGroup;

    public SearchForm()
    {
        super( "查找" );

        // Up to 10 numeric characters, so the parsed value fits in a long.
        seField = new TextField( "" , "" , 10 , TextField.NUMERIC );
        seField.setLabel( "SE号:" );
        seField.setConstraints( TextField.NUMERIC );

        startAgeField = new TextField( "" , "" , 2 , TextField.NUMERIC );
        startAgeField.setLabel( "起始年龄:" );
        startAgeField.setConstraints( TextField.NUMERIC );

        maxAgeField = new TextField( "" , "" , 2 , TextField.NUMERIC );
        maxAgeField.setLabel( "最大年龄:" );
        maxAgeField.setConstraints( TextField.NUMERIC );

        String[] s = new String[]{ "任意" , "女" , "男" };
        genderGroup = new ChoiceGroup( "性别:" , Choice.POPUP , s , null );

        append( seField );
        append( startAgeField );
        append( maxAgeField );
        append( genderGroup );

        addCommand( new Command( "查找" , Command.OK , 1 ) );
        addCommand( new Command( "返回" , Command.EXIT , 1 ) );
        setCommandListener( this );
    }

    public void search()
    {
        // A blank SE number is sent as 0.
        long se = seField.getString().length() == 0 ? 0 : Long.parseLong( seField.getString() );
        // A blank start age becomes 0 and a blank maximum age becomes 100, so leaving both empty
        // asks for ages 0 to 100.
        int ageStart = startAgeField.getString().length() == 0 ? 0 : Integer.parseInt( startAgeField.getString() );
        int ageEnd = maxAgeField.getString().length() == 0 ? 100 : Integer.parseInt( maxAgeField.getString() );
        // 100 means any gender
        int gender = 100;
        // Maps the choice index to the protocol value: index 0 "any" gives 100, index 1 female
        // gives 0, index 2 male gives 1. This matches the 0 for female and 1 for male used by
        // RegisterForm and the search result display.
        switch( genderGroup.getSelectedIndex() )
        {
            case 0:
                gender = 100;
                break;
            case 1:
                gender = 0;
                break;
            case 2:
                gender = 1;
                break;
        }
        // The RequestThread shows a loading screen and later shows a ResultScreen from the search
        // ack.
        new RequestThread( Protocol.TYPE_SEARCH , Protocol.buildSearch( se , ageStart , ageEnd , gender ) , 0 );
    }

    public void commandAction( Command command , Displayable screen )
    {
        if( command.getCommandType() == Command.OK )
        {
            search();
        } else if( command.getCommandType() == Command.EXIT )
        {
            Display.getDisplay( IMmain.midlet ).setCurrent( Protocol.friendList );
        }
    }
}
