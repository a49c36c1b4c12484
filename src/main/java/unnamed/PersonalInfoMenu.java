/*
 * The personal management menu, with two entries that each send a request for the current user
 * with this menu as listener. A successful type 49 reply opens a profile screen filled from the
 * reply's fields. A successful type 51 reply opens an SMS settings form for the returned security
 * status. Both screens return to this menu.
 */
package unnamed;

public final class PersonalInfoMenu extends FormScreen implements ActionListener, PacketListener {
    private FormScreen currentForm = null;
    private MenuItem personalInfoItem = new MenuItem("个人资料");
    private MenuItem smsSettingItem = new MenuItem("短信设置");
    /**
     * The security status from the last type 51 reply; it stays -1 until one arrives.
     */
    private byte securityStatus = -1;

    public PersonalInfoMenu() {
        super(0, "个人管理", true);
        initMenu();
    }

    public void initMenu() {
        personalInfoItem.setListener(this);
        personalInfoItem.setLayout(8, 5);
        smsSettingItem.setListener(this);
        smsSettingItem.setLayout(11, 5);
        addItem(personalInfoItem);
        addItem(smsSettingItem);
    }

    /**
     * Replies with a nonzero error code, or of any other type, are ignored without a message.
     */
    public void handlePacket(PacketParser packet) throws Exception {
        if (packet.type == 49 && packet.errorCode == 0) {
            // A reply without NICK_NAME makes toString throw NullPointerException. The other
            // fields are cast as they are, and missing ones are passed on as null.
            String nickname = packet.get("NICK_NAME").toString();
            Byte gender = (Byte) packet.get("SEX");
            SimpleDate birthDate = (SimpleDate) packet.get("BIRTH_DAY");
            Byte height = (Byte) packet.get("HEIGHT");
            Byte shape = (Byte) packet.get("SHAPE");
            Byte provinceCode = (Byte) packet.get("PROVINCE_ID");
            Byte joinGoal = (Byte) packet.get("JOIN_GOAL");
            String selfIntro = (String) packet.get("SELF_INTRODUCE");
            currentForm = new ProfileScreen(
                RequestBuilder.userId,
                nickname,
                gender,
                birthDate,
                height,
                shape,
                provinceCode,
                joinGoal,
                selfIntro);
            currentForm.setReturnScreen(this);
            ScreenManager.show(currentForm);
        } else if (packet.type == 51 && packet.errorCode == 0) {
            Byte statusValue = (Byte) packet.get("SEC_STATUS");
            // The settings form opens only when the reply carries SEC_STATUS; otherwise nothing is
            // shown.
            if (statusValue != null) {
                securityStatus = statusValue.byteValue();
                FormScreen form = new SmsSettingsForm(securityStatus);
                form.setReturnScreen(this);
                ScreenManager.show(form);
            }
        }
    }

    /**
     * Each entry sets this menu as the listener before sending, so the reply reaches handlePacket.
     */
    public void onAction(Object item, int index) {
        if (item == personalInfoItem) {
            NetworkSender.setListener(this);
            NetworkSender.send(RequestBuilder.buildProfilePacket(RequestBuilder.userId));
        } else if (item == smsSettingItem) {
            NetworkSender.setListener(this);
            NetworkSender.send(RequestBuilder.buildSmsSettingPacket(RequestBuilder.userId));
        }
    }
}
