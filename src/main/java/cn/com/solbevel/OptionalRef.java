/*
 * Mutable box for a value that may be null; isEmpty and valueOrDefault both treat null as absent,
 * and setValue can clear or refill the box later.
 */
package cn.com.solbevel;

public class OptionalRef<T> {
	
    protected T value;
    
    public OptionalRef(T value){
    	setValue(value);
    }
    
    public void setValue(T value){
    	this.value = value;
    }
    
    public T getValue(){
    	return this.value;
    }
    
    public T valueOrDefault(T defaultValue){
        if (value!=null)
            return value;
        return defaultValue;
    }
    
    public boolean isEmpty(){
    	if (this.value == null){
    		return true;
    	}
    	return false;
    }

}
