package com.jalviro.bby;

parcelable MyAppInfo;
