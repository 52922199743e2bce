package com.welnomex.probe.heap;

/**
 * The HeapReferenceImpl class is the memory
 * reference summary class for an individual class's heap usage.  This 
 * details what classes objects of this class are referencing.
 *
 */
public class HeapReferenceImpl implements HeapReference {   


	/**
	 * This class field <code>'className'</code> is the class name that is holding 
	 * memory for.  
	 */
	private String className;  

	/**
	 * This class field <code>'allocatingRequestName'</code> is name of the request processing 
	 * the instance when it was allocated.  
	 */
	private String allocatingRequestName;
     
	/**
	 * This class field <code>'allocatingApplicationName'</code> is name of the application form which the request was issued
	 * when it was allocated.  
	 */
	private String allocatingApplicationName; 
    
	/**
	 * This class field <code>'allocatingClassName'</code> is the class name that was allocated from.  
	 */
	private String allocatingClassName; 

	/**
	 * This class field <code>'allocatingMethodName'</code> is the method in the class that allocated the object.  
	 */
	private String allocatingMethodName;   
     
	/**
	 * This class field <code>'referenceClassName'</code> is the class names of the referenced object.  
	 */
	private String referenceClassName; 

	/**
	 * This class field <code>'referenceAllocatingRequestName'</code> is name of the request processing 
	 * the reference object when it was allocated.  
	 */
	private String referenceAllocatingRequestName;
     
	/**
	 * This class field <code>'referenceAllocatingApplicationName'</code> is name of the application form which the request was issued
	 * when it was allocated.  
	 */
	private String referenceAllocatingApplicationName;
     
	/**
	 * This class field <code>'referenceAllocatingClassName'</code> is the class name that allocated the referenced by object.  
	 */
	private String referenceAllocatingClassName; 

	/**
	 * This class field <code>'referenceAllocatingMethodName'</code> is the method name that allocated the referenced by object.  
	 */
	private String referenceAllocatingMethodName; 

	/**
	 * This class field <code>'allocatingRequestType'</code> is type of request processing 
	 * the instance when it was allocated.  
	 */
	private short  allocatingRequestType;

	/**
	 * This class field <code>'referenceAllocatingRequestType'</code> is type of request processing 
	 * the reference object when it was allocated.  
	 */
	private short  referenceAllocatingRequestType;

	/**
	 * This class field <code>'allocatingLineNumber'</code> is the line number location in the method 
	 * that the allocation was requested for the object.  
	 */
	private int allocatingLineNumber;  

	/**
	 * This class field <code>'referenceAllocatingLineNumber'</code> is the line number location in the method of the 
	 *  allocating class that the allocation was requested for the referenced object.  
	 */
	private int referenceAllocatingLineNumber;
     
	/**
	 * This class field <code>'currentNumberOfObjects'</code> is the current number of instances of this object type.  
	 */
	private int currentNumberOfObjects;
	
	/**
	 * This class field <code>'referenceType'</code> is the reference type.
	 */
    private short referenceType;  
   
    /** Precalculated hash value */
    private int hashValue;
    
    protected HeapReferenceImpl(ObjectReferenceFinder.TempHeapReferenceObject t) {
        this(       t.getClassName(),
                    t.getAllocatingRequestType(),
                    t.getAllocatingRequestName (),
                    t.getAllocatingApplicationName (),
                    t.getAllocatingClassName(), 
                    t.getAllocatingMethodName(),
                    t.getAllocatingLineNumber(),
                    t.getCurrentNumOfObjects(),
                    t.getReferenceObjectClassName(),
                    t.getReferenceObjectAllocatingRequestType(),
                    t.getReferenceObjectAllocatingRequestName(),
                    t.getReferenceObjectAllocatingApplicationName (),
                    t.getReferenceObjectAllocatingClassName(),
                    t.getReferenceObjectAllocatingMethodName(),
                    t.getReferenceObjectAllocatingLineNumber(),
                    (short)t.getReferenceType());
    }

    /**
     * Constructor which initializes the fields of the HeapReferenceImpl instance with the 
     * provided input parameters.
     * @param className       The class allocated
     * @param allocatingRequestType       The type of request the class is allocated during
     * @param allocatingRequestName         The request the class is allocated during
     * @param allocatingApplicationName         The application the request processing was issued from
     * @param allocatingClassName   The class doing the allocating
     * @param allocatingMethodName        The method in the class doing the allocating
     * @param allocatingLineNumber        The line number of the allocating
     * @param currentNumberOfObjects       The current number of objects of this type
     * @param referenceClassName       The class referenced memory.
     * @param referenceAllocatingRequestType       The type of request the referenced class is allocated during
     * @param referenceAllocatingRequestName         The request processing the referenced class
     * @param referenceAllocatingApplicationName         The application form which the request was issued to process the referenced class
     * @param referenceAllocatingClassName   The class doing the allocating
     * @param referenceAllocatingMethodName   The method in the class doing the allocating
     * @param referenceAllocatingLineNumber        The line number of the allocating of the object our objects refer to.
     * @param referenceType        The reference type.
     */
    protected HeapReferenceImpl( String className, 
                                 short allocatingRequestType,
                                 String allocatingRequestName,
                                 String allocatingApplicationName,
                                 String allocatingClassName,
                                 String allocatingMethodName,
                                 int allocatingLineNumber,
                                 int currentNumberOfObjects,
                                 String referenceClassName,
                                 short referenceAllocatingRequestType,
                                 String referenceAllocatingRequestName,
                                 String referenceAllocatingApplicationName,
                                 String referenceAllocatingClassName,
                                 String referenceAllocatingMethodName,
                                 int referenceAllocatingLineNumber,
                                 short referenceType) {
        super();

        /*
         * Store the parmeters into the object fields
         */
        this.className = className;
        this.allocatingRequestType = allocatingRequestType;
        this.allocatingRequestName = allocatingRequestName;
        this.allocatingApplicationName = allocatingApplicationName;
        this.allocatingClassName = allocatingClassName;
        this.allocatingMethodName = allocatingMethodName;
        this.allocatingLineNumber = allocatingLineNumber;
        this.currentNumberOfObjects = currentNumberOfObjects;

        if (referenceClassName != null)
        	this.referenceClassName = referenceClassName;
        else
        	this.referenceClassName = "";
        this.referenceAllocatingRequestType = referenceAllocatingRequestType;
        if (referenceAllocatingRequestName != null)
        	this.referenceAllocatingRequestName = referenceAllocatingRequestName;
        else
        	this.referenceAllocatingRequestName = "";
        if (referenceAllocatingApplicationName != null)
        	this.referenceAllocatingApplicationName = referenceAllocatingApplicationName;
        else
        	this.referenceAllocatingApplicationName = "";
        if (referenceAllocatingClassName != null)
        	this.referenceAllocatingClassName = referenceAllocatingClassName;
        else
        	this.referenceAllocatingClassName = "";
        if (referenceAllocatingMethodName != null)
        	this.referenceAllocatingMethodName = referenceAllocatingMethodName;
        else
        	this.referenceAllocatingMethodName = "";
        this.referenceAllocatingLineNumber = referenceAllocatingLineNumber;
        this.referenceType = referenceType;
        
        //Pre-calculate hash values to improve performance in collections
        hashValue = className.hashCode() ^
                    allocatingRequestType ^
                    allocatingRequestName.hashCode() ^
                    allocatingApplicationName.hashCode() ^
                    allocatingClassName.hashCode() ^
                    allocatingMethodName.hashCode() ^
                    allocatingLineNumber ^
                    
                    this.referenceClassName.hashCode() ^
                    this.referenceAllocatingRequestName.hashCode() ^
                    this.referenceAllocatingApplicationName.hashCode() ^
                    this.referenceAllocatingClassName.hashCode() ^
                    this.referenceAllocatingMethodName.hashCode() ^
                    referenceAllocatingRequestType ^
                    referenceAllocatingLineNumber ^
                    referenceType;

    }
    
    /*
     * Return the hash value of fields used for equality
     */
    public int hashCode() {
        return hashValue;
    }
    
    /**
     * Compare this HeapReferenceImpl to othe object and return true if its values are the same.
     *
     */

    public boolean equals (Object o) {

        boolean bReturn = false;
        HeapReferenceImpl other;
        
        if (o instanceof HeapReferenceImpl) {
            other = (HeapReferenceImpl) o;
            bReturn = (
                     ((this.className.equals(other.className)))         
                 && (this.allocatingRequestType == other.allocatingRequestType) 
                 && ((this.allocatingRequestName.equals(other.allocatingRequestName)))         
                 && ((this.allocatingApplicationName.equals(other.allocatingApplicationName)))                
                 && ((this.allocatingClassName.equals(other.allocatingClassName)))         
                 && ((this.allocatingMethodName.equals(other.allocatingMethodName)))                
                 && (this.allocatingLineNumber == other.allocatingLineNumber) 

                 &&((this.referenceClassName.equals(other.referenceClassName)))
                 && (this.referenceAllocatingRequestType == other.referenceAllocatingRequestType) 
                 && ((this.referenceAllocatingRequestName.equals(other.referenceAllocatingRequestName)))
                 && ((this.referenceAllocatingApplicationName.equals(other.referenceAllocatingApplicationName)))
                 && ((this.referenceAllocatingClassName.equals(other.referenceAllocatingClassName)))
                 && ((this.referenceAllocatingMethodName.equals(other.referenceAllocatingMethodName)))
                 && (this.referenceAllocatingLineNumber == other.referenceAllocatingLineNumber)
                 && (this.referenceType == other.referenceType)
            );                        
        }
        return bReturn;
    }

    
    /**
     * Return the class name for the class holding memory.
     *
     */

    public String getClassName() {
        return className;
    }

    /**
     * Return the allocating request type for this memory holding class.
     *
     */

    public  short  getAllocatingRequestType() {
        return allocatingRequestType;
    }

    /**
     * Return the allocating request name for this memory holding class.
     *
     */

    public String getAllocatingRequestName () {
        return allocatingRequestName;
    }

    /**
     * Return the allocating application name for this memory holding class.
     *
     */

    public String getAllocatingApplicationName () {
        return allocatingApplicationName;
    }

    /**
     * Return the allocating class for this memory holding class.
     *
     */

    public String getAllocatingClassName() {
        return allocatingClassName;
    }

    /**
     * Return the allocating method for this memory holding class.
     *
     */

    public String  getAllocatingMethodName() {
        return allocatingMethodName;
    }

    /**
     * Return allocating line number for this memory holding class.
     *
     */

    public int getAllocatingLineNumber() {
        return allocatingLineNumber;
    }

    /**
     * Return current number of objects for this class.
     *
     */

    public int getCurrentNumOfObjects() {
        return currentNumberOfObjects;
    }

    /**
     * Return the class name of the class referenced by this class.
     *
     */

    public String getReferenceObjectClassName() {
        return referenceClassName;
    }

    /**
     * Return the allocating request type of the class referenced by this class.
     *
     */

    public  short  getReferenceObjectAllocatingRequestType() {
        return referenceAllocatingRequestType;
    }


    /**
     * Return the allocating request name of the class referenced by this class.
     *
     */

    public String getReferenceObjectAllocatingRequestName() {
        return referenceAllocatingRequestName;
    }

    /**
     * Return the allocating application name of the class referenced by this class.
     *
     */

    public String getReferenceObjectAllocatingApplicationName() {
        return referenceAllocatingApplicationName;
    }
    
    /**
     * Return the allocating class for this reference.
     *
     */

    public String getReferenceObjectAllocatingClassName() {
        return referenceAllocatingClassName;
    }

    /**
     * Return the allocating method for this reference.
     *
     */

    public String getReferenceObjectAllocatingMethodName() {
        return referenceAllocatingMethodName;
    }

    /**
     * Return the allocating line number for this reference.
     *
     */

    public int getReferenceObjectAllocatingLineNumber() {
        return referenceAllocatingLineNumber;
    }

	public int getReferenceType() {
		return referenceType;
	} 
    
    /**
     * Increment the number of allocations.
     *
     */

    public void incrementNumberOfObjects() {
        currentNumberOfObjects++;
    }
}
