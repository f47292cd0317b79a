package com.quadezo.profiview;

import com.quadezo.profiview.omron.PLCHandler;

import java.math.BigDecimal;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>The class represents mobject that all data about PLC registries are stored and aggregated in, that is
 * acquired renewly using Thread mechanism and automatically given to the visual objects.
 * When created but not running is in pause mode, can be started and stopped using methods
 * <code>stopRefreshing()</code> (pause mode) and <code>startRefreshing()</code> (normal mode).</p>
 * 
 * @see #startRefreshing()
 * @see #stopRefreshing(boolean)
 */
public class MemoryObject extends Thread {
	
	//basic
	/**
	 *  Basic characters identifying type of memory object that can be read from PLC through
	 *  OMRON standard CIO, AR, DM, WR).
	 */
	String type;
	/** MemoryObject's name. */
	String name;	
	/** Station's unit number identificator (destination). */
	int unitnumber;
	/** OMRON comamnd (type for reading/writing). */
	String command;
	/** Address in PLC. */
	int address;
	/** Refresh rate. */
	int refresh;
	/** Format of connection/data type (integer/real).*/
	int format;
	
	//visual effects and indication
	/** Bit number passed to the PLC read command. */ 
	int bitId;                  
	/**  Right value = value in PLC * multiplicator. */
	double multiplicator;
	/** Number of decimal places in real numbers. */
	int decimalPlaces;
	/** Number of characters before decimal point for displayed value. */ 
	int wholeNumberDigits;
	/** Each value be sent to log reporter. */
	boolean logvalue;		
	/** Related visual objects depending on this object's values. */
	Vector relatedVisualObjects; 
	
	//logger
	Logger logger;
	/** Logger for values reporting. */
	Logger reporter;
	
	/** Last known value variable after even calculation by multiplicator (value for this variable is stored). */
	double lastKnownValue;
	/**
	 * True only between a successful read and the next pause, read error or stopRefreshing call.
	 * Check it before trusting getLastKnownValue.
	 */
	protected boolean lastKnownValueIsValid;
	
	//other
	int memoryValue = 0;
	/** PLCHandler reference. */
	PLCHandler plcHandler;
	/** Paused mode identificator. */
	volatile boolean paused;
	/** Flag indicating whether is in paused loop (when not interrupted and checked variable paused). */
	volatile boolean threadIsInPausedLoop;
	/** Flag indicating finishing this thread. */
	volatile boolean exit;
	
	/** Constructor without parameters, the object is created in paused mode. */	
	public MemoryObject(){
		paused = true;
		exit = false;
		lastKnownValueIsValid = false;
	}
	
	/** 
	 * Constructor for manual (withou xml) creation with all parameters (mainly for test purposes). 
	 * 
	 * @param	String type - mObject type
	 * @param	String name - mObject name
	 * @param	int unitnumber - unit number of station
	 * @param	String command - command
	 * @param	int address - PLC registry address
	 * @param	refresh - time between acquiring value
	 * @param	format - reading value format (integer/real)
	 * @param	bitId - bit number if single bit operation command but format is real
	 * @param	multiplicator - multiplicator to calculate right value as HMI value
	 * @param	decimalPlaces - numbers of decimal places after decimal point
	 * @param	wholeNumberDigits - number of displayed numbers before decimal point of number (regardless of '-' sign)
	 * @param	logvalue - shows whether to log values in report files
	 * 
	 * @throws	com.quadezo.profiview.errors.WrongXMLFormatException if parameters check fails (wrong values or out of range)
	 */			
	public MemoryObject(String type, String name, int unitnumber,
			String command, int address, int refresh, int format, int bitId, double multiplicator,
			int decimalPlaces, int wholeNumberDigits, boolean logvalue)
			throws com.quadezo.profiview.errors.WrongXMLFormatException
			{
		
		super();
		// All checks must pass or nothing is assigned. Strings must be non-null and non-empty;
		// address, refresh and unitnumber must be 0 or more; format must be 0..5; bitId must be
		// 0..15; wholeNumberDigits must be at least decimalPlaces. multiplicator and logvalue are
		// not checked.
		if((type != null && !type.equals("")) && (command != null && !command.equals("")) &&
			(name != null && !name.equals("")) && (address >= 0) && (refresh >=0) && (unitnumber >=0) && 
			(format >= 0 && format <= 5) && (bitId >=0 && bitId <= 15) && (wholeNumberDigits >= decimalPlaces) ){
			this.type = type;
			this.name = name;
			this.unitnumber = unitnumber;
			this.command = command;
			this.address = address;
			this.refresh = refresh;
			this.format = format;
			this.bitId = bitId;
			this.multiplicator = multiplicator;
			this.decimalPlaces = decimalPlaces;
			this.wholeNumberDigits = wholeNumberDigits;
			relatedVisualObjects = new Vector();
			this.logvalue = logvalue;
			paused = true;
			exit = false;
			lastKnownValueIsValid = false;
			
			//setting name as thread name
			setName(name);
			//acquire reporter logger	
			reporter = Logger.getLogger("Reporter");
		}
		else{
			throw new com.quadezo.profiview.errors.WrongXMLFormatException("Wrong configuration, parameter/attribute out of values range when building MObject.");
		}			
	}
	
	/** 
	 * Every implemented MemoryObject thread reads values from PLC periodically until is requested otherwise.
	 * It can be stopped and started again when needed.
	 * Thread is inside of paused loop when requested by stopRefreshing method.
	 * Then <code>startRefreshing()</code> and <code>stopRefreshing()</code> methods define whether
	 *  it is in pause or normal mode.
	 * Thread is ended completely when <code>exit()</code> method is invoked.
	 * 
	 * @see #startRefreshing()
	 * @see #stopRefreshing(boolean)
	 * @see #exit()
	 * */
	public void run(){
		threadIsInPausedLoop = false;
		
		while(!exit){
			
			// On every 3 s pass the value is marked invalid again. threadIsInPausedLoop also
			// becomes true, which is the signal stopRefreshing waits for. An interrupt only cuts
			// the sleep short, and the loop re-checks its flags.
			while(paused && !exit){
				try {
					//marking invalid value and sleeps the thread
					lastKnownValueIsValid = false;
					threadIsInPausedLoop = true;
					logger.debug("Paused and threadIsInPausedLoop");
					this.sleep(3000);
				} catch (InterruptedException e) { }
			}
			// Cleared before reading, so a waiting stopRefreshing does not count a read in
			// progress as a confirmed stop.
			threadIsInPausedLoop = false;
			// Needed because the paused loop may have ended because of exit rather than
			// startRefreshing.
			if(exit) break;
	
		
			logger.debug("Reading  from PLC...");
			
			
			//integer value (corrected(multiplicated) in class method only when read value is not negative)
			int tmp = plcHandler.readInt(command + "," + unitnumber + "," + address + "," + format + "," + bitId);
			
			// Any negative result from readInt is treated as an error code, so only values of 0 or
			// more are ever stored. lastKnownValue keeps its previous number.
			if(tmp < 0){
				//Value is not reported.
				lastKnownValueIsValid = false;
				
				//logging error - becuase cannot find error type, cannot log diferent outputs
				logger.error("Error occured when reading value from PLC. Value is not saved and not reported. " +
								"Automatically was assigned default value to the mobject. " +
								"Errorcode from readInt function of PLCHandler=" + tmp);		
				
				//setting default error value in the related visual objects
				if(relatedVisualObjects.size() == 0){
					logger.warn("Visual manager reference not set.");
				}
				else{
					for(int i=0;i< relatedVisualObjects.size();i++){
						((VisualObject)relatedVisualObjects.elementAt(i)).setDefaultValue();
						((VisualObject)relatedVisualObjects.elementAt(i)).refresh();
						logger.info("VisualObject " + ((VisualObject)relatedVisualObjects.elementAt(i)).getName() 
		        				+ " registered in MObject " + name + " updated to default value.");
					}
				}
				
				
			}
			else{// tmp >= 0
			
				//setting and correcting value by multiplicator and decimal places
				lastKnownValue = tmp;
				// Rounding removes binary noise from the product. For example, 1234 * 0.1 with
				// decimalPlaces 1 gives 123.4.
				lastKnownValue = round(lastKnownValue*multiplicator, decimalPlaces);
				lastKnownValueIsValid = true;
				
				logger.info("MObject " + name + " received and calculated value = " + lastKnownValue);
				
				if(logvalue){
			    	reporter.info(name + ";" + lastKnownValue);
			    }
												
				//updating relatede visual objects values
				if(relatedVisualObjects.size() == 0){
					logger.warn("Visual manager reference not set.");
				}
				else{
											
					//update related visual objects only in the case that object value is changed
					for(int i=0; i < relatedVisualObjects.size(); i++){
						// 2 - not changed because of unchanged existing value
						int upd = ((VisualObject)relatedVisualObjects.elementAt(i)).setActualValue(getFormatedLastKnownValue());
						// Any other return value, including 0, causes a repaint.
						if(upd!=2){
							((VisualObject)relatedVisualObjects.elementAt(i)).refresh();
			        		logger.info("VisualObject " + ((VisualObject)relatedVisualObjects.elementAt(i)).getName() 
			        				+ " registered in MObject " + name + " updated value."); 
		        		}
					}
				}
			}//if tmp>=0
		  	
		  	try {
	  			// If stopRefreshing was called during the read, the refresh sleep is skipped. The
	  			// thread then reaches the paused loop at once and confirms the stop sooner.
	  			if(paused){
	  				logger.debug("Refreshing sleeping loop skipped, becuase it is requested to go to \"paused\" loop. (stop reading values from PLC).");
	  				continue;
	  			}
	  			else{
	  				logger.debug("Refreshing periode sleeping loop " + refresh + "s.");
	  				// refresh is in seconds. With 0, reads follow each other with no delay.
	  				this.sleep(refresh * 1000);
	  			}
	  		} catch (InterruptedException e) {
	  			// An interrupt ends the sleep early. The outer loop then re-checks exit and
	  			// paused.
	  			continue;
	  		}
			
		}//while(exit=false)
	}
	
    
    
    /**
     * Returns last known value from PLC (number 0 as default value).
     * 
     * @see	run()
     */ 
    public double getLastKnownValue(){
    	// This is 0 until the first successful read. After a failed read it still holds the
    	// previous value.
    	return lastKnownValue;
    }
    
    /**
     * Returns true when last value was successfully saved receiving from PLC (error not occured).
     * 
     */
    public boolean isLastKnownValueValid(){
    	return lastKnownValueIsValid;
    }    
    
    /**
     * Returns last known value formated as string for integer or real value 
     * according to <b>decimalPlaces</b> and <b>wholeNumberDigits</b> of object
     * (decimal placed added if less that requested by decimalPlaces attribute,
     * whole number digits filled with <i>space</i> if less than wholeNumberDigits). 
     * Format of number is e.g.: " 102.2530"
     * @see run()
     */    
    public String getFormatedLastKnownValue(){// like described in header comment
    	// toPlainString avoids exponent forms such as "1.0E7". The result normally contains a
    	// point, because Double.toString always writes one.
    	String strLastKnownValue = BigDecimal.valueOf(lastKnownValue).toPlainString();
    	
    	//extending by '0' decimal places if necessary
    	int decimalPointIndex = strLastKnownValue.indexOf(".");
    	
    	try{	    	
	    	if(decimalPointIndex == -1){//no point - integer
	    		strLastKnownValue = strLastKnownValue + (decimalPlaces > 0 ? "." : "");
				for(int i=0; i < decimalPlaces; i++){
					strLastKnownValue += "0";
				}
	    	}
	    	else if(decimalPlaces == 0){//integer format
	    		strLastKnownValue = strLastKnownValue.substring(0, decimalPointIndex);
	    	}
	    	else if((strLastKnownValue.length() - 1 - decimalPointIndex) < decimalPlaces){
	    		//first number and point minus one is index of first decimal place
				int numOfZeros = decimalPlaces - (strLastKnownValue.length() - 1 - decimalPointIndex);	    		
	    		for(int i=0; i < numOfZeros; i++){
					strLastKnownValue = strLastKnownValue +"0";
				}
			}
	    	else if((strLastKnownValue.length() - 1 - decimalPointIndex) > decimalPlaces){
	    		// This cuts the extra digits and does not round them. Values stored by run are
	    		// already rounded to decimalPlaces.
	    		strLastKnownValue = strLastKnownValue.substring(0, decimalPointIndex+decimalPlaces+1);
	    	}
    	}
    	catch(Exception e){
    		// The fallback text may have any number of decimals and may use exponent form. It is
    		// still padded below.
    		e.printStackTrace();
    		//change to default pure value (pure as obtained from PLC)
    		strLastKnownValue = Double.toString(lastKnownValue);
    	}
		    	
    	//extending bei whold number digits if necessary
    	decimalPointIndex = strLastKnownValue.indexOf(".");
    	int j = strLastKnownValue.length();
    	if(decimalPointIndex > -1){
    		j = decimalPointIndex;
    	}
    	// j counts a leading '-' as a digit. Example: 102.2530 with wholeNumberDigits 4 gives j 3,
    	// so one space is added: " 102.2530".
    	if(j < wholeNumberDigits){//j - number of whole number digits without sign/space place 
			for(int i=0; i < wholeNumberDigits - j; i++){
				strLastKnownValue = " " + strLastKnownValue ;
			}
		}
    	
    	return strLastKnownValue;
    	
    }
    
    
    public void setLogger(Logger logger){
    	this.logger = logger;
    }
    
    /**
     * PLCHandler object has to be set when object is ready to be started. 
     */
    public void setPLCHandler(PLCHandler plcHandler){
    	this.plcHandler = plcHandler;
    } 
    
    /**
     * Rounds a double to the given number of decimal places.
     * @param	d - double number to round
     * @parem	decimalPlace - number of decimal places
     */
    private double round(double d, int decimalPlace) {
      // Going through Double.toString rounds the shortest decimal form. For example, 2.675 rounds
      // to 2.68, whereas new BigDecimal(2.675) holds 2.67499... and would round to 2.67.
      BigDecimal bd = new BigDecimal(Double.toString(d));
      //decimalPlaces - number of decimal places, BigDecimal.ROUND_HALF_UP - implemented rounding method
      bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
      return bd.doubleValue();
    }
    
    /**
     * The Vector is read by index on every cycle of run, so objects may be registered while the
     * thread runs.
     */
    public void registerRelatedVisualObject(VisualObject visualObject){
    	relatedVisualObjects.add(visualObject);
    }
    
    public void registerRelatedVisualObjects(VisualObject[] visualObject){
    	if(visualObject == null) return;
    	for(int i=0;i<visualObject.length;i++){
    		relatedVisualObjects.add(visualObject[i]);
    	}
    }
    
    /** 
     * Pause mode off and thread starts reading values from PLC.
     */
    public  void startRefreshing(){
    	// This only clears the flag. The thread must already have been started, and it may take up
    	// to 3 s to leave its paused sleep.
    	paused = false;
    }
    
	/**
     * Pause mode on and thread stops reading values from PLC.<br> 
     * If it is wanted to wait for actual stop of the MobjectThread
     * the waitForStop flag should be set. Then the method waits at most (refresh period + 1s)
     * for the MobjectThread to enter the paused loop, after that it finishes without confirmed stop.
     * 
     * Can be used to refresh new screen eith new set of mobjects.
     * In this case first need to stop (if started/running) MemoryObjects and then the VisualObjects.
     * 
     * @param	waitForstop - flag when it is wanted to wait until thread 
     * 		  	is in the paused loop or timeout period passes (refresh period + 1s).
     * 
     */    
    public void stopRefreshing(boolean waitForStop){
    	//counter of 500ms waiting steps, timeout is refresh period + 1s
    	int counter = (refresh + 1) * 2;    	
    	
    	// paused is set before the visual objects are stopped, so run skips its refresh sleep
    	// after the current read. Timeout example: refresh 5 gives 12 steps of 500 ms, which is 6
    	// s.
    	paused = true;
    	lastKnownValueIsValid = false;   	
    	
    	if(relatedVisualObjects.size() == 0){
			logger.debug("No assigned visual object to this memory object. Refreshing stopped.");
		}
    	else{
        	for(int i=0;i< relatedVisualObjects.size();i++){
        		((VisualObject)relatedVisualObjects.elementAt(i)).stopUpdating();
        		((VisualObject)relatedVisualObjects.elementAt(i)).refresh();
        	}
        }
    	
    	if(waitForStop == false) return;
    	
    	// Each pass cancels PLC connecting and interrupts this thread to end any sleep. sleep(500)
    	// is static, so it pauses the calling thread.
    	while(threadIsInPausedLoop == false){
    		try {
    			logger.debug("Waiting for refresh stop of object " + name);
    			if(plcHandler!=null) plcHandler.cancelConnecting();
    			this.interrupt();
    			sleep(500);
    		} catch (InterruptedException e) { }				
			
			//when timeout passed -> finish without successful stop
			if(--counter == 0){
				logger.debug("Timeout when waiting for stop of object " + name + ". The communication may not finish correctly.");
				return;
			}
		}
    	//success
    	logger.debug("Object " + name + " successfully stopped.");
    }
    
    
    public void exit(){
    	// This only sets the flag. The thread ends after its current read or sleep, which may take
    	// up to the refresh period, or 3 s when paused.
    	exit = true;
    }
        
}
