package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {

    public int sendSms(final String phoneNumber,final String messageText){

        try{
            // Fails with an exception if the device has no WMA support
            Class.forName("javax.wireless.messaging.MessageConnection");
            Class.forName("javax.wireless.messaging.TextMessage");

            (new Thread(){
                public void run(){
                    MessageConnection smsConnection = null;
                    // Any failure while opening, building or sending is caught and dropped here,
                    // so the caller never learns of it.
                    try{
                       smsConnection 
                        = (MessageConnection)Connector.open("sms://"+phoneNumber);
                        TextMessage txtmessage
                        = (TextMessage)smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                        txtmessage.setPayloadText(messageText);
                        smsConnection.send(txtmessage);
                    }
                    catch(Exception e){
                    }
                    finally{
                        // This stays null when Connector.open failed, leaving nothing to close.
                        if(smsConnection != null){
                            try{
                                ((Connection)smsConnection).close();
                            }catch(Exception e2){
                            }
                        }
                    }
                }
            }).start();
            // 0 only means the thread was started; the send runs later and its outcome is not
            // reported.
            return 0;
        }catch(Exception e0){
            // 1 is returned when a class check fails, before any thread is started.
            return 1;
        }

    }

}
