/*
 * Converts one source property into one target property, choosing the conversion by the runtime
 * type of the source value and by the target name. Partition, CEC and frame states become an
 * operating or detailed state value through StateConverter. A remote-restart status is translated
 * through a fixed switch to DataModelManagerImplHelper constants, and a BigInteger is rendered as
 * a hex string with a leading "01". The detailed-state branches also read a second input under the
 * cell's getPropName1() key. When no branch yields a value the configured default is stored
 * instead, so a returned map always holds exactly one entry.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.RemoteRestartStatus;
import com.ibm.dpsm.api.util.StateConverter;
import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class DataModelTransformerCellConverter extends
  DataModelTransformerCellBase {

  private static final String NAME = "Mapping";
  /**
   * Source cell: its getPropName() key supplies the value to convert, and its getPropName1() key
   * supplies the companion input that the partition and CEC detailed-state conversions need.
   */
  private final DataModelPropertyCell fromProperty;
  /**
   * For state inputs only "OperatingState" and "DetailedState" select a conversion, and any other
   * name leaves them at the default. Remote-restart and BigInteger inputs are converted whatever
   * this name is.
   */
  private final String toPropertyName;
  private static final String PACKAGE_NAME = DataModelTransformerCellConverter.class
    .getPackage().getName();
  private static final Loggable logger = IDPSMService.LogService
    .getLogger(PACKAGE_NAME);

  /**
   * Stored under toPropertyName whenever no conversion produced a value; it may itself be null.
   */
  private final Object defaultValue;

  /**
   * Registers fromProperty with the base class as this cell's source before keeping its own
   * reference for transform.
   */
  public DataModelTransformerCellConverter(boolean isRequired,
    String toPropertyName, Object defaultValue,
    DataModelPropertyCell fromProperty) {
    super(NAME, isRequired);
    super.addFromPropertyCell(fromProperty);
    this.fromProperty = fromProperty;
    this.toPropertyName = toPropertyName;
    this.defaultValue = defaultValue;
  }

  /**
   * Only reads props and returns a new map. It throws DataModelException when props is null or
   * holds no non-null value under the source key, so every branch below sees a non-null obj.
   */
  public Map<String, Object> transform(Map<String, Object> props)
    throws DataModelException {
    if (props == null) {
      throw new DataModelException(
        "DataModelTransformerCellSimple: The input of transform method can not be null. ",
        DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
    }
    if (props.get(this.fromProperty.getPropName()) == null) {
      throw new DataModelException(
        "DataModelTransformerCellSimple: The input of transform doesn't have required property. "
          + this.fromProperty.getPropName(),
        DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
    }

    Map<String, Object> returnMap = new HashMap<String, Object>();
    Object obj = props.get(this.fromProperty.getPropName());


    if (obj != null) {
      Object mappedValue = null;
      if (obj instanceof PartitionState) {
        PartitionState lparState = (PartitionState) obj;

        if (this.toPropertyName.equals("OperatingState")) {
          PrimaryState primaryState = StateConverter
            .getLparPrimaryState(lparState);
          mappedValue = primaryState.getState();
        } else if (this.toPropertyName.equals("DetailedState")) {

          // The companion status is cast directly, so a value of another type under getPropName1()
          // throws ClassCastException out of transform, while an absent key passes null to the
          // converter.
          RemoteRestartStatus remoteRestartStatus = (RemoteRestartStatus) props
            .get(this.fromProperty.getPropName1());
          DetailedState detailedState = StateConverter.getLparDetailedState(lparState,
            remoteRestartStatus);
          mappedValue = detailedState.getState();
          logger.log(
            Loggable.Level.INFO,
            "transforming detailed state detailedState" + detailedState
              + "rrstate=" + remoteRestartStatus
              + "mapped value=" + detailedState.getState());
        }

      } else if (obj instanceof RemoteRestartStatus) {
        RemoteRestartStatus remoteRestartStatus = (RemoteRestartStatus) obj;
        logger
          .log(
            Loggable.Level.INFO,
            "transforming remote restart state rrstate="
              + remoteRestartStatus);

        // Each listed status maps to its like-named helper constant. A status not listed falls to
        // default and becomes the invalid constant, not the cell's default value.
        switch (remoteRestartStatus) {
        case RR_INVALID:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_INVALID;
          break;
        case RR_REMOTE_RESTARTABLE:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_REMOTE_RESTARTABLE;
          break;
        case RR_SRC_REMOTE_RESTARTING:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_SRC_REMOTE_RESTARTING;
          break;

        case RR_DEST_REMOTE_RESTARTING:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_DEST_REMOTE_RESTARTING;
          break;

        case RR_REMOTE_RESTARTED:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_REMOTE_RESTARTED;
          break;
        case RR_PROFILE_RESTORED:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_PROFILE_RESTORED;
          break;
        case RR_PAG_DEV_UPD_FAILED:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_PAG_DEV_UPD_FAILED;
          break;
        case RR_SRC_FORCED_RESTART:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_SRC_FORCED_RESTART;
          break;
        case RR_CLEANUP_FAILED:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_CLEANUP_FAILED;
          break;

        default:
          mappedValue = DataModelManagerImplHelper.DIRECTOR_RR_INVALID;
          break;
        }
        logger.log(
          Loggable.Level.INFO,
          "transforming remote restart state rrstate="
            + remoteRestartStatus + "mapped value="
            + mappedValue);
      } else if (obj instanceof CECState) {
        CECState cecstate = (CECState) obj;

        if (this.toPropertyName
          .equals("OperatingState")) {
          PrimaryState primaryState = StateConverter
            .getCecPrimaryState(cecstate);

          mappedValue = primaryState.getState();
        } else if (this.toPropertyName
          .equals("DetailedState")) {
          // A missing defrag entry is passed on as null. A non-Short value fails the cast and is
          // caught below, which leaves mappedValue null so the default is stored.
          Short defragState;
          try {
            Object obj1 = props.get(this.fromProperty
              .getPropName1());
            if (obj1 == null) {
              defragState = null;
            } else {
              defragState = (Short) obj1;
            }
            DetailedState detailedState = StateConverter
              .getCecDetailedState(defragState, cecstate);
            mappedValue = detailedState.getState();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      } else if (obj instanceof FrameState) {
        FrameState frameState = (FrameState) obj;
        if (this.toPropertyName.equals("OperatingState")) {
          PrimaryState primaryState = StateConverter.getFramePrimaryState(frameState);
          mappedValue = primaryState.getState();
        } else if (this.toPropertyName
          .equals("DetailedState")) {
          DetailedState detailedState = StateConverter.getFrameDetailedState(frameState);
          mappedValue = detailedState.getState();
        }
      }
      else if (obj instanceof BigInteger)
      {
    	// The isLoggable checks keep the message strings from being built when FINE logging is
    	// off.
    	if(logger.isLoggable(Loggable.Level.FINE))  
    	logger.log(Loggable.Level.FINE, "obj instance of big integer");
    	try
    	{
    		final BigInteger macaddr=(BigInteger) obj;
    		if(logger.isLoggable(Loggable.Level.FINE))  
	    	  logger.log(Loggable.Level.FINE,"mac addr temp is"+macaddr.toString());
    		// longValue keeps only the low 64 bits, and Long.toHexString gives lowercase digits
    		// with no leading zeros. For example BigInteger 0x0A0B0C0D0E0F becomes "a0b0c0d0e0f"
    		// and then "01a0b0c0d0e0f"; if the low 64 bits are negative the hex part has 16
    		// digits.
    		final Long tempmacaddr =macaddr.longValue();
    		final String hexmacaddr = Long.toHexString(tempmacaddr);
	// convert the mac address to be stored in dcm ...append 01
    		final String actualmac = new StringBuilder( "01" ).append(hexmacaddr ).toString();
    		if(logger.isLoggable(Loggable.Level.FINE))
    	      logger.log(Loggable.Level.FINE,"mac addr to be stored in dcm is::" +actualmac);
	    mappedValue=actualmac;
    	}
    	catch(Exception ex)
    	{
    	 ex.printStackTrace();	
    	}
      }
      // mappedValue is still null when the target name selects no state conversion, when the
      // source type has no branch, or when a caught exception cut a branch short.
      if (mappedValue == null) {
        returnMap.put(this.toPropertyName, this.defaultValue);
      } else {
        returnMap.put(this.toPropertyName, mappedValue);

      }

    }

    return returnMap;
  }
}
