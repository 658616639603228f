/*
 * Steps that each hold a base value and derive a result value from it. The result comes either
 * from the step's own max value (calculate) or from another step's base value (applyTo). Steps
 * made by create have a max value of 0, so calculate gives them 90% of their base value. Steps
 * sort by descending base value, and toString lists their declared fields by reflection.
 */
package jp.tjkapp.adfurikunsdk;

import java.lang.reflect.Field;

/**
 * Creates steps whose result value is derived from a base value.
 */
class BackoffFactory
{
  public BackoffFactory()
  {
    
  }
  
  public BackoffStep create(double baseValue)
  {
    // A max value of 0 always takes the absolute branch of computeStep, so calculate yields
    // baseValue * 0.9.
    return new BackoffStep(baseValue, 0);
  }

  protected class BackoffStep implements Comparable
  {
    private double baseValue;
    private double maxValue;
    private double resultValue;
    
    public BackoffStep(double baseValue, double maxValue)
    {
      super();
      
      this.baseValue = baseValue;
      this.maxValue = maxValue;
      // The result stays 0 until calculate or applyTo is called.
      this.resultValue = 0;
    }
    
    /**
     * In absolute mode, a previous value that is not above 0 or that exceeds the base gives base *
     * 0.9, e.g. base 10, previous 0 gives 9. Otherwise previous moves up by 1 only while that
     * keeps it below the base: base 10, previous 4 gives 5; base 4.5, previous 4 gives 4.
     */
    private double computeStep(double baseValue, double previous, boolean absolute)
    {
      double result;
      
      if(absolute && (previous <= 0 || previous > baseValue)){
        result = baseValue * 0.9;
      }else{
        if((baseValue - previous) > 1){
          result = previous + 1;
        }else{
          result = previous;
        }
      }
      
      return(result);
    }

    /**
     * Orders steps by descending base value; never returns 0.
     * 
     * @param param step to compare with
     * @return -1 if this base value is greater, otherwise 1
     */
    public int compareByValue(BackoffStep param)
    {
      int result=0;
      if(this.baseValue > param.getBaseValue()){
        result = -1;
      }else{
        result = 1;
      }
      return(result);
    }
    
    public double getBaseValue()
    {
      return(baseValue);
    }
    
    public double getResultValue()
    {
      return(resultValue);
    }
    
    @Override
    public int compareTo(Object param)
    {
      // A non-BackoffStep argument fails the cast with ClassCastException.
      return(compareByValue((BackoffStep)param));
    }
    
    public void applyTo(BackoffStep target)
    {
      // The target's result is computed from this step's base value, in relative mode only.
      target.resultValue = computeStep(target.baseValue, this.baseValue, false);
    }
    
    public void calculate()
    {
      resultValue = computeStep(baseValue, maxValue, true);
    }
    
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      
      sb.append("Class: "+this.getClass().getCanonicalName()+"\n");
      sb.append("Settings:\n");

      Field[] declaredFields = this.getClass().getDeclaredFields();
      for (Field field : declaredFields) {
        try {
          field.setAccessible(true);
          sb.append(field.getName()+" = "+field.get(this)+"\n");
          // Only String array fields get their elements listed; other fields print just their
          // toString form.
          if(field.get(this).getClass().getName().equals("[Ljava.lang.String;")){
            sb.append("data:[");
            for(String data : (String[])field.get(this)){
              sb.append(data+",");
            }
            sb.append("]\n");
          }
        } catch (IllegalAccessException e) {
          sb.append(field.getName()+" = access denied"+"\n");
        }
      }

      return(sb.toString());
    }
  }
  
}
