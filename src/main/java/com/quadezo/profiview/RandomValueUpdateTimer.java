package com.quadezo.profiview;

import java.awt.Component;
import java.util.Random;
import java.util.TimerTask;

/**
 *
 * This class repaints the graphical component.
 */
public class RandomValueUpdateTimer extends TimerTask {

    /**
     * Array of references to the objects which has to be modified.
     */
    private Object[] visualObjects;
    
    /**
     * Graphical component which will invoke the painting.
     */
    private Component component;    
    
    /**
     * Keeps this timer task running while set.
     */
    public volatile boolean enabled = false;
    
    /** Creates a new instance of RandomValueUpdateTimer */
    public RandomValueUpdateTimer() {
    }
    
    /**
     * Sets the objects which shall be repainted.
     * @param objects
     */
    public void setTargetToPaint(Object[] objects) {
        visualObjects = objects;
    }
    
    /**
     * Sets the graphical component which shall invoke the refresh/repaint 
     * of objects.
     * @param component
     */
    public void setCallBack(Component component) {
        this.component = component;
    }
    /**
     * Method defined by TimerTask, we use it for testing purpose
     */
    public void run() {
        // simple generator of random numbers.
        Random random = new Random(233);
        
        // this cycle runs as long as the task is enabled.
        while (enabled) {
            // Every element must be a VisualObject, or the cast throws ClassCastException.
            // nextInt() % 100 keeps the sign, so the values run from -99 to 99 (for example -1234
            // % 100 = -34). The fixed seed gives the same sequence on every run.
            for (int i = 0; i < visualObjects.length; i++) {
            // we modify an actual value of profiles.
            ((VisualObject) visualObjects[i]).setActualValue(Integer.toString(random.nextInt() % 100));
            }
            // and we refresh the component to cause new paint() method calls
            // of objects.
            component.repaint();
            // The enabled flag is checked only once per pass, so stopping can take up to one
            // second. An interrupt is swallowed and the loop keeps going.
            try {
                Thread.currentThread().sleep(1000);
            }
            catch (InterruptedException ie) {
             
            }
        }
    }
}
