// Stand-in for the OPPO (heytap msp) push SDK's data message service for older OPPO push
// versions (vendor SDK, not served); it works as DataMessageCallbackService.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
