/*
 * Copies values between plain entity objects and the LData / LMultiData key-value containers by
 * reflection, using each declared field name as the key. Entity-to-container methods read through
 * public "get"+Name getters, while container-to-entity methods write through public "set"+Name
 * setters found by getMethodIndex. Single-row methods fill or read one object; multi-row methods
 * walk rows by index, and the entity passed to them only supplies the class to instantiate. No
 * state is kept between calls, and every reflective failure inside the conversion loops is logged
 * and rethrown as LRuntimeException.
 */
package lafx.ws.support.converter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import laf.core.exception.LRuntimeException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.log.LWLog;

public class LWDataConverter {
		  
		  
	/**
	 * return single entity data from LData.
	 */
	public static Object convertToEntity(LData data, Object entity){
		
		// The caller's entity is filled in place and the same reference is returned, so it must be
		// non-null before any reflection starts.
		if(entity == null){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to copy from LData to null entity class" );
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to LData from data to null entity class");
		}
		
		Class clazz = entity.getClass();
		
		// getDeclaredFields returns only fields declared on this class, private ones included, so
		// inherited fields are never copied, while getMethods lists public methods including
		// inherited ones, so a setter may come from a superclass.
		Field[] field = clazz.getDeclaredFields();
		
		Method[] method = clazz.getMethods();
		int methodLen = method.length;
				
		try {
			
		  String fieldName = "";
		  String temp = "";
		  String methodName = "";
		  int idx = 0; 
		  
			for(int i=0; i<field.length; i++) {
				
				fieldName = field[i].getName();
      
				// toUpperCase never returns null, so this branch always runs; for a field
				// "userName" it yields "UserName" and the setter looked up becomes "setUserName".
				if ( (temp = fieldName.substring(0, 1).toUpperCase()) != null) {
					fieldName = temp + fieldName.substring(1);
				}
				
				methodName = "set" + fieldName;
				// idx is -1 when no setter of that name exists; that only matters if the key is
				// present, where method[-1] throws and the catch turns it into LRuntimeException.
				idx = getMethodIndex(method, methodName, methodLen);
      
				Object[] args   = new Object[1];
				// The value is read before the key check, but the setter runs only when the key
				// exists, so absent keys leave the field untouched while a key holding null passes
				// null to the setter.
				Object fieldVal =  data.get(field[i].getName());
				args[0] = fieldVal; 
				
				if (data.containsKey(field[i].getName())) {
					
					method[idx].invoke(entity, args);
				}

			}

		} catch (Exception ex) {
			
			// Any failure, including one thrown by the setter itself, is logged with its detail
			// and rethrown without the original cause, aborting the copy partway, so some fields
			// may already be set.
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData to Entity class" + ex);
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData to Entity class");
		}
		
		return entity;
	}
	
	
	/**
	 * return single entity data from LData.
	 */
	public static Object convertToEntity(LData data, Object entity, boolean isString){
		
		if(entity == null){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to copy from LData to null entity class" );
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to LData from data to null entity class");
		}
		
		Class clazz = entity.getClass();
		
		Field[] field = clazz.getDeclaredFields();
		
		Method[] method = clazz.getMethods();
		int methodLen = method.length;
				
		try {
			
		  String fieldName = "";
		  String temp = "";
		  String methodName = "";
		  int idx = 0; 
		  
			for(int i=0; i<field.length; i++) {
				
				fieldName = field[i].getName();
      
				if ( (temp = fieldName.substring(0, 1).toUpperCase()) != null) {
					fieldName = temp + fieldName.substring(1);
				}
				
				methodName = "set" + fieldName;
				idx = getMethodIndex(method, methodName, methodLen);
      
				Object[] args   = null;
				
				// In string mode getString supplies the value and the setter must accept a String;
				// a String[] still works as the Object[] varargs for invoke.
				if (isString) {
					args = new String[1];
					String fieldVal =  data.getString(field[i].getName());
					args[0] = fieldVal; 	
				} else {
					args = new Object[1];
					Object fieldVal =  data.get(field[i].getName());
					args[0] = fieldVal; 
				}
				
				if (data.containsKey(field[i].getName())) {
					
					method[idx].invoke(entity, args);
				}

			}

		} catch (Exception ex) {
			
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData to Entity class" + ex);
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToEntity() Using ERROR] : Trying to convert from LData to Entity class");
		}
		
		return entity;
	}
	
	
	/**
	 * return ArrayList of entity data from LMultiData.
	 */
	public static ArrayList convertToMultiEntity(LMultiData data, Object entity){
		
		if(entity == null){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class" );
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class");
		}
		
		ArrayList arrayList = new ArrayList();
		Object eobj;

		Class clazz = entity.getClass();
		
		Field[] field = clazz.getDeclaredFields();
    Method[] method = clazz.getMethods();
    int methodLen = method.length;
		
    // One new entity is built per row, from 0 to getDataCount() - 1, and that index selects the
    // value for each key.
    int rowSize = data.getDataCount();
    
		try {
			
			for(int i=0; i<rowSize; i++) {
				
				// Each row gets a fresh instance, which needs an accessible no-argument
				// constructor; the entity argument itself is never modified.
				eobj = clazz.newInstance();

		  
				String fieldName = "";
		  	String temp = "";
		  	String methodName ="";
		  	int idx = 0; 
				
				for (int j=0; j<field.length; j++){

					fieldName = field[j].getName();
	
					if ( (temp = fieldName.substring(0, 1).toUpperCase()) != null) {
						fieldName = temp + fieldName.substring(1);
					}
					methodName = "set" + fieldName;
					idx = getMethodIndex(method, methodName, methodLen);
					
					// containsKey is asked of the whole multi-data, not of row i, and
					// data.get(name, i) then picks that key's value for the current row.
					if (data.containsKey(field[j].getName())) {

						Object[] args = new Object[1];
						Object fieldVal =  data.get(field[j].getName(), i);
						
						args[0] = fieldVal; 
						method[idx].invoke(eobj, args);
					}
				}
				
				// The list keeps row order and has getDataCount() elements, so zero rows give an
				// empty list rather than null.
				arrayList.add(eobj);
			}

		} catch (Exception ex) {
			
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData to ArrayList of Entity class" + ex);
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData to ArrayList of Entity class" + ex);
		}
		
		return arrayList;
	}
	
	
	/**
	 * return ArrayList of entity data from LMultiData.
	 */
	public static ArrayList convertToMultiEntity(LMultiData data, Object entity, boolean isString){
		
		if(entity == null){
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class" );
			throw new NullPointerException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to copy from LMultiData to null entity class");
		}
		
		ArrayList arrayList = new ArrayList();
		Object eobj;

		Class clazz = entity.getClass();
		
		Field[] field = clazz.getDeclaredFields();
    Method[] method = clazz.getMethods();
    int methodLen = method.length;
		
    int rowSize = data.getDataCount();
    
		try {
			
			for(int i=0; i<rowSize; i++) {
				
				// Same per-row construction as the non-string variant; the isString flag only
				// changes how each value is fetched below.
				eobj = clazz.newInstance();

		  
				String fieldName = "";
		  	String temp = "";
		  	String methodName ="";
		  	int idx = 0; 
				
				for (int j=0; j<field.length; j++){

					fieldName = field[j].getName();
	
					if ( (temp = fieldName.substring(0, 1).toUpperCase()) != null) {
						fieldName = temp + fieldName.substring(1);
					}
					methodName = "set" + fieldName;
					idx = getMethodIndex(method, methodName, methodLen);
					
					if (data.containsKey(field[j].getName())) {

						Object[] args   = null;
						
						if (isString) {
							args = new String[1];
							String fieldVal =  data.getString(field[j].getName(), i);
							args[0] = fieldVal; 	
						} else {
							args = new Object[1];
							Object fieldVal =  data.get(field[j].getName(), i);
							args[0] = fieldVal; 
						}
						
						method[idx].invoke(eobj, args);
					}
				}
				
				arrayList.add(eobj);
			}

		} catch (Exception ex) {
			
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData to ArrayList of Entity class" + ex);
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToMultiEntity() Using ERROR] : Trying to convert from LMultiData to ArrayList of Entity class" + ex);
		}
		
		return arrayList;
	}
	
	
	/**
	 *  return LData from single entity data. 
	 */	
	public static LData convertToLData (Object entity){
		
	  LData laflData  = new LData("covertedLData"); 
	    
	  // A null entity fails here outside the try block, so it surfaces as a plain
	  // NullPointerException rather than LRuntimeException.
	  Class clazz = entity.getClass();
		Field[] field = clazz.getDeclaredFields();

		for(int i=0; i<field.length; i++){
	   
			try {

	  	  String type  = field[i].getType().getName();
	  		String aName = field[i].getName();
	   	
	    	// Fields whose names start with "__" are skipped and get no key in the result.
	    	if ( aName.startsWith("__") ) {
	    	} else {
	    	
					aName = aName.substring(0, 1).toUpperCase() + aName.substring(1);
					// The getter must be named "get"+Name even for boolean fields, so a field
					// "active" needs getActive, not isActive; a missing getter throws
					// NoSuchMethodException, wrapped below.
					Method method = clazz.getMethod("get" + aName, null);
	 
					Object[] array = null;
		
					// Branching is on the declared type name: the six primitive names are unboxed
					// from the wrapper invoke returns and stored through typed setters, while
					// wrapper types such as java.lang.Integer fall to the generic branch.
					if (type.equals("java.lang.String")) {	
		      
		      	String stringArg = (String)method.invoke(entity, array);
		      	laflData.set(field[i].getName(), stringArg);
		    	} else if (type.equals("int")) {	
		   
		      		int intArg = ((Integer)method.invoke(entity, array)).intValue();
		      		laflData.setInt(field[i].getName(), intArg); 
		    	} else if (type.equals("double")) {
		      
		      		double doubleArg = ((Double)method.invoke(entity, array)).doubleValue();
		      		laflData.setDouble(field[i].getName(), doubleArg); 
		    	} else if (type.equals("long")) {
		      
		      		long longArg = ((Long)method.invoke(entity, array)).longValue();
		      		laflData.setLong(field[i].getName(), longArg); 
		    	} else if (type.equals("float")) {
		      
		      		float floatArg = ((Float)method.invoke(entity, array)).floatValue();
		      		laflData.setFloat(field[i].getName(), floatArg); 
		    	} else if (type.equals("boolean")) {
		    
		    		boolean booleanArg = ((Boolean)method.invoke(entity, array)).booleanValue();
		     		laflData.setBoolean(field[i].getName(), booleanArg);             
		    	} else {

		      		// Any other type, including arrays and collections, is stored as the object
		      		// reference the getter returns.
		      		Object objArg = method.invoke(entity, array);
		      		laflData.set(field[i].getName(), objArg);
		    	}
	    	}
				
        } catch (Exception ex){
			
			LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToLData() Using ERROR] : Trying to convert from LData to Entity class");
			throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToLData() Using ERROR] : Trying to convert from LData to Entity class");
        }
	  }
		
	  return laflData;
	}
	
	
	/**
	 * return LMultiData from Array of entity datas. 
	 */	
	public static LMultiData convertToLMultiData (List list) {

	  //return LMultiData
	  LMultiData laflMData    = new LMultiData("convertedLMultiData"); 
	  Object entity = null;
	
		Object first = null;
		// A null or empty list returns null, not an empty LMultiData, so callers must check the
		// result.
		if(list != null && list.size() != 0){
			first = list.get(0);
		} else {
			
			return null; 
		}
		
		// Fields and getters come from the first element's class only; a later element of an
		// unrelated class makes invoke throw IllegalArgumentException, which is wrapped as
		// LRuntimeException.
		Class clazz = first.getClass();
		Field[] field = clazz.getDeclaredFields();
		int len = list.size();
		 
		// Get a field information..
		for(int i=0; i<len; i++){
	 
			// Values are appended column by column, so row i of every key belongs to list element
			// i; two entities with name "a" and "b" give the name column [a, b].
			entity = list.get(i);

	  	for (int j=0; j<field.length; j++){
	  		
	  		try{
	      		
	    		String type  = field[j].getType().getName();
	    		String aName = field[j].getName();
	    	

					// Besides "__" fields, names starting with "class$" and, under the Axis
					// setting, "typeDesc" are left out, so those keys never appear.
					if ( (aName.startsWith("__")) || 
	         		(aName.startsWith("class$")) ||
	         		checkAxis(aName) ) {
					}else {
	
						aName = aName.substring(0, 1).toUpperCase() + aName.substring(1);
						Method method = clazz.getMethod("get" + aName, null);
						Object[] arg = null;
      		
						if (type.equals("java.lang.String")) {	
		     			String stringArg = (String)method.invoke(entity, arg);
		    			laflMData.addString(field[j].getName(), stringArg);	                  
		    		} else if (type.equals("int")) {	

		      			int intArg = ((Integer)method.invoke(entity, arg)).intValue();
		      			laflMData.addInt(field[j].getName(), intArg);	 
		    		} else if (type.equals("double")) {
		      
		      			double doubleArg = ((Double)method.invoke(entity, arg)).doubleValue();
		      			laflMData.addDouble(field[j].getName(), doubleArg);	                   
		    		} else if (type.equals("long")) {
		      
		      			long longArg = ((Long)method.invoke(entity, arg)).longValue();
		      			laflMData.addLong(field[j].getName(), longArg);	                   
		    		} else if (type.equals("float")) {
		      
		     	 		float floatArg = ((Float)method.invoke(entity, arg)).floatValue();
		      			laflMData.addFloat(field[j].getName(), floatArg);	                   
		    		} else if (type.equals("boolean")) {
		      
		      			boolean booleanArg = ((Boolean)method.invoke(entity, arg)).booleanValue();
		      			laflMData.addBoolean(field[j].getName(), booleanArg);                   
		    		} else {
		      
		      			Object objArg = method.invoke(entity, arg);
		      			laflMData.add(field[j].getName(), objArg);	                   
		    		}
					}
	
    		} catch (Exception ex){
			
				LWLog.lafj.println("(M) [LWDataConverterForJeus.convertToLMultiData() Using ERROR] : Trying to convert from ArrayList of Entity class to LMultiData");
				throw new LRuntimeException("(M) [LWDataConverterForJeus.convertToLMultiData() Using ERROR] : Trying to convert from ArrayList of Entity class to LMultiData");
			}		
		}
		}

  		return laflMData;
	}
	
	
	/**
	 * return method index of desired method name from method[].
	 */	 
	private static int getMethodIndex(Method[] method, String name, int len){
		
		// The search matches by name only, ignoring parameter types, so with overloaded setters
		// the first one in getMethods order wins.
		int idx;
		for(idx = 0; idx < len;  idx++){
			
			if( (method[idx].getName()).equals(name) ) break;
		}
		
		// The loop ends with idx equal to len only when nothing matched, which is reported as -1.
		if (idx == len) idx = -1;
		
		return idx;
	}
	
	/**
	 * check if aName is axis name.
	 * @param aName
	 * @return true if axis name.
	 */
	private static boolean checkAxis(String aName) {
		boolean isAxis = false;
		try {
			
			// The configured wsc-env value defaults to "AXIS" and is upper-cased before
			// comparison, so "axis" also matches; the result is true only for a field named
			// "typeDesc". The configuration is read again on every call, once per field per
			// entity.
			if ("AXIS".equals    (LWConfiguration.getInstance().getString("/configuration/lafw/wsc-env", "AXIS").toUpperCase()) &&
		  		"typeDesc".equals(aName)) {
		  		
		  		isAxis = true;
			}
		} catch(LWConfigurationException e){
			
		}	
		// A LWConfigurationException is swallowed and leaves the result false, so typeDesc is then
		// converted like any other field.
		return isAxis; 
	}
	                                    
}
