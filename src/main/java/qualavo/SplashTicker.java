/*
 * Drives a SplashPanel's progress bar from its own thread, which the constructor starts.
 */
package qualavo;

public class SplashTicker implements Runnable {

    public SplashPanel panel;
    public boolean ticking;
    
    public SplashTicker(SplashPanel panel) {
        super();
        this.panel = panel;
        ticking=true;
        new Thread(this,"SplashTicker Thread").start();
    }
    
    public void setTicking(boolean t){
        ticking = t;
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // Adds 2 every 500 ms until setTicking(false); the loop ends after the current sleep.
        while(ticking){
            panel.incrementProgress(2);
            try{
                Thread.sleep(500);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }

    }

}
