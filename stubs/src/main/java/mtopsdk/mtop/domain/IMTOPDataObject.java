/*
 * Stand-in for the mtop SDK's request data marker: public fields API_NAME, VERSION, NEED_ECODE,
 * NEED_SESSION describe the call, the other fields are its data.
 */
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
