package com.qualcomm.qti.qesdk.Dcf;
