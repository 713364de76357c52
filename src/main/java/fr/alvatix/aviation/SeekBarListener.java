/*
 * Seek bar listener for a NotamFilterDialog. On every progress change it asks the owner to update
 * the label paired with one bar, and the owner reads the bar itself. Starting and stopping a touch
 * do nothing for any index.
 */
package fr.alvatix.aviation;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	public final NotamFilterDialog owner;
	public final int index;
	
	public SeekBarListener(NotamFilterDialog owner, int index) {
		 this.index = index;
		 this.owner = owner;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    
		// Index 0 is the minimum level, 1 the maximum level and 2 the minimum date. Every other
		// index, not only 3, goes to the maximum date.
		switch(index) {
	    case 0:
	    	owner.updateLevelLabel( owner.minLevelText, owner.minLevelBar);
	    	break;
	    case 1:
	    	owner.updateLevelLabel( owner.maxLevelText, owner.maxLevelBar);
	    	break;
	    case 2:
	    	owner.updateDateLabel(owner.minDateText, owner.minDateBar);
	    	break;
	    default:
	    	owner.updateDateLabel(owner.maxDateText, owner.maxDateBar);
	    	break;
	    }
	}
	  
	@Override 
	public void onStartTrackingTouch(SeekBar seekBar) {
		switch(index) {
	    case 0:
	    	break;
	    case 1:
	    	break;
	    case 2:
	    	break;
	    case 3:
	    	break;
	    }
	}
	  
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch(index) {
	    case 0:
	    	break;
	    case 1:
	    	break;
	    case 2:
	    	break;
	    case 3:
	    	break;
	    }
	}
}
