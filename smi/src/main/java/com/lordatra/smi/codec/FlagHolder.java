package com.lordatra.smi.codec;

public class FlagHolder {


    /**
     * The unique instance of the class, created lazily.
     */
    private static FlagHolder instance;
    
    private boolean enabled = false;

    /**
     * Private constructor preventing instantiation.
     */
    private FlagHolder() {

    }

    /**
     * This method returns the singleton instance.
     * @return the singleton instance of the {@link FlagHolder} object
     */
    public static synchronized FlagHolder getInstance(){
        if(instance == null){
            synchronized(FlagHolder.class){
                instance = new FlagHolder();
            }
        }
        return instance;
    }
    
    
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
