package unnamed;

/**
 * Receives the parsed server reply of the request last sent through NetworkSender.
 */
public interface PacketListener {
    void handlePacket(PacketParser parser) throws Exception;
}
