/*
 * Reads a text file line by line and runs each line not starting with "#" as an external command,
 * one at a time, after optional StringReplacer substitution with quote escaping on. For each
 * command a new BatchExec thread starts the process and hands its error and output streams to
 * StreamPrinter threads, while the caller sleeps up to "batchExecWaitMillis". The runner
 * interrupts that sleep when the process exits. If the sleep ends first, the caller clears
 * callingThread and interrupts the runner, which destroys the process. execFile is synchronized,
 * so batches from different threads run one after another.
 */
package qualavo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs each non-comment line of a batch file as a separate process. A process
 * that is still running after the configured "batchExecWaitMillis" is
 * interrupted and destroyed.
 */
public class BatchExec extends Thread {

	private String cmd;
	/**
	 * Both fields are written by one thread and read by the other, so they are volatile.
	 */
	private volatile Thread callingThread;
	private volatile boolean finished;

	public static synchronized void  execFile(File f, StringReplacer replacer) {
		BufferedReader in = null;
		String cmd;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream( f )));
			
			while ((cmd = in.readLine()) != null && ( !Thread.currentThread().isInterrupted())) {					
				if ( !cmd.startsWith("#") && ( !Thread.currentThread().isInterrupted())){
					if (replacer != null){
						// escapeQuote is a static switch on StringReplacer, turned on only for the
						// length of this call.
						StringReplacer.escapeQuote = true;
						cmd = replacer.processString(cmd, false);
						StringReplacer.escapeQuote = false;
					}
					
					BatchExec runner = new BatchExec();
					runner.cmd = cmd;
					runner.callingThread = Thread.currentThread();
					runner.start();
					int waitMillis = Integer.parseInt(QualaVoMain.properties.getProperty("batchExecWaitMillis"));					
					// the process thread interrupts this sleep when it finishes early
					try {
						Thread.sleep(waitMillis);
					} catch (InterruptedException ie) {
						// any other interrupt cancels the batch
						if (!runner.finished) throw ie;
					}
					if (!runner.finished){
						System.out.println("Killing Process as it took longer than "+waitMillis+" millisecs:> " + cmd);
						// Clearing callingThread first stops the late runner from interrupting
						// this thread afterwards, which would cut short the sleep meant for the
						// next command.
						runner.callingThread = null;
						runner.interrupt();
					} 					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (InterruptedException ie){
			//dont warn just exit, and keep the cancel for the caller
			Thread.currentThread().interrupt();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public void run(){
		Process p = null;
		try {
			System.out.println("Starting process:>" + cmd);
			p = Runtime.getRuntime().exec(cmd);	
			StreamPrinter errin = new StreamPrinter(p.getErrorStream());
			StreamPrinter in = new StreamPrinter(p.getInputStream());
		    errin.start();
			in.start();		
		} catch (IOException e) {
			System.out.println("IO Exception - process did not start");
		}
		
		if (p!= null){
		    try {
				int retval = p.waitFor();	
				System.out.println("Process terminated with exit code " + retval);
		    } catch (InterruptedException e2) {
		    	System.out.println("Destroying Process:>" + cmd);
				p.destroy();
		    }
		}
		// finished is set before the caller is interrupted, so the caller's catch sees true and
		// treats the interrupt as an early finish rather than a cancel.
		finished = true;
		if (callingThread != null){
			System.out.println("Inturrupting wait");
			callingThread.interrupt();
		}
		
	}
	public static void main(String[] args) {
		execFile(new File("I:/code/oziphototool/distr/inihelp/run.bat"),null);
	}

}
