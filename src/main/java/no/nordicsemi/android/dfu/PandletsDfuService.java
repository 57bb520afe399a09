package no.nordicsemi.android.dfu;

/**
 * The app's firmware update service for the pandlets, started by PandletsService.startDfu.
 */
public class PandletsDfuService extends DfuBaseService {
}
