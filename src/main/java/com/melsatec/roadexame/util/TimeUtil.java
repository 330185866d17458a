/*
 * Records its start time when run, then prints the elapsed time as HH:MM:SS about once a second in
 * an endless loop; main starts one instance.
 */
package com.melsatec.roadexame.util;

public class TimeUtil extends Thread{
	public long startTime;

	
	public static void main(String[] args) {
		TimeUtil timeUtil=new TimeUtil();
		timeUtil.start();
	}
	
	 @Override
	    public void run() {
	        
	        startTime = System.currentTimeMillis();

	        System.out.println(startTime);
	        
	        while(true){

	            long longtime = (System.currentTimeMillis() - startTime)/1000;

	            // Example: 3725 elapsed seconds print as 01:02:05.
	            String time = String.format("%02d:%02d:%02d", longtime/3600,(longtime/60)%60, longtime%60);

	            System.out.println(time);

	            try {
	                Thread.sleep(1000);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }   
	        }
	        
	    }
}
