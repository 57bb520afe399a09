package pt.fraunhofer.homesmartcompanion.couch;

/**
 * Thread bound to a facade instance; its body does nothing.
 */
class FacadeThread extends Thread
{
    final CouchFacade facade;

    FacadeThread(CouchFacade facade)
    {
        super();
        this.facade = facade;
    }

    /**
     * The body is empty, so a started thread ends at once.
     */
    @Override
    public void run()
    {
    }
}
