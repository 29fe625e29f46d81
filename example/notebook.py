#%%
import pandas as pd
#%%
sales = pd.DataFrame({"region": ["north", "south", "east"], "units": [12, 7, 9], "price": [2.5, 3.0, 4.25]})
sales
