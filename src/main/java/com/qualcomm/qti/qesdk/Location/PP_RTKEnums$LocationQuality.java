package com.qualcomm.qti.qesdk.Location;
