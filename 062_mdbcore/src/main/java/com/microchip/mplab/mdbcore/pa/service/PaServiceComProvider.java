package com.microchip.mplab.mdbcore.pa.service;

import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceComProvider;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceException;
import com.microchip.mplab.mdbcore.pm5.service.ServiceLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Python service provider class
 */
public class PaServiceComProvider extends Pm5ServiceComProvider
{
	
	public PaServiceComProvider(Pm5ControllerData data)
	{
		super(data);
        // Windows is the default; any OS value other than linux or mac uses the .exe path.
        String pythonServiceName = "/services/windows/pacmd.exe";
        if (data.getOS().equals(Pm5ControllerData.OS.linux))
        { pythonServiceName = "/services/linux/pacmd";}
        else if (data.getOS().equals(Pm5ControllerData.OS.mac))
        { pythonServiceName = "/services/mac/pacmd"; }
        
		// The executable path is relative to the packs path, e.g. packs path "/opt/packs" on Linux
		// gives "/opt/packs/services/linux/pacmd".
		serviceLocation = data.getPacksPath(true) + pythonServiceName;
	}
	
	/**
	 * Returns list of string parameters for the python service
	 * @param port port number passed to the service
	 * @return command line of the service
	 */
	@Override
	public List<String> getServiceCommandLine(int port)
	{
        List<String> args = new ArrayList<>();
        args.add(serviceLocation);
        // Option and value are joined with no space or separator, e.g. port 5000 gives
        // "-portnumber5000"; the log options follow the same form.
        args.add("-portnumber" + Integer.toString(port));
		if (enableLogging)
		{
			args.add("-logname" + logLocation);
            // always deletes the previous log file.
            File f = new File(logLocation);
            // The delete result is ignored, so a log that cannot be removed does not stop the
            // launch.
            f.delete();

            args.add("-loglevel" + logLevel);
		}
        return args;
	}
	
	/**
	 * Starts the service
	 * @param port port number passed to the service
	 * @return port service starts on
	 * @throws com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceException
	 */
	@Override
	protected int startService(int port) throws Pm5ServiceException 
	{
		// The port returned by the launcher may differ from the one requested and is what callers
		// should use.
		return ServiceLauncher.launchService(port, serviceLocation, this);
	}
}
