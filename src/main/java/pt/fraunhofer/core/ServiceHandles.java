package pt.fraunhofer.core;

import pt.fraunhofer.pandlets.hardware.listeners.StatusListener;
import pt.fraunhofer.pandlets.service.CalibrationTask;

/**
 * Holds the hardware handle, the worker thread and the service task.
 */

public class ServiceHandles
{
   /** The worker thread. */
   public Thread          serviceThread;
   /** The calibration service task. */
   public CalibrationTask service;
   /** The Pandlets hardware handle. */
   public StatusListener  hardware;
}
