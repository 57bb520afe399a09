package pt.fraunhofer.pandlets.hardware;

/**
 * The client that PandletsService.PandletsBinder.setDeviceListener registers (a PandletsBinder).
 */
public interface DeviceListener {
}
